# Game content in readable form, turned into binary resources by gendata.py.
# Ids: maps 1-2, actors 1-8, templates 1-2 (heroes) 11-13 (monsters) 20 (boss),
# items 1-10, skills 1-5 and 101-102, quests 1-2, boss level 1, region 22.

# ---------------------------------------------------------------- settings
SETTINGS = dict(
    tick=80, speed=30, waitTime=30, meetEnemy=4, exptime=1, exptimefactor=20, exprefactor=80,
    maxlevel=30, hurtfactor=80, deffactor=50, reliveGold=50,
    simpHurt=120, normalHurt=100, hardHurt=90, simpByHurt=70, normalByHurt=100, hardByHurt=130,
    simpUserTrick=10, normalUserTrick=25, hardUserTrick=40,
    openDuck='false', stringMiaobian='true', saveScript='false', buffMapMode='false',
    taskFollowMode='false', loadResData='false', autoSave='true',
    player=1, party='2,3', startMap=1, gold=200, items='1:5,2:3', storage='10:1,6:1,1:3', hint=20,
)

HELP = ('【操作】\n方向键：行走、移动光标\n确定键/5键：交谈、选择\n左软键(F1)：确认\n'
        '右软键(F2)：野外菜单、返回\n1键：查看提示\n3键：任务列表\n7键：区域地图\n*键：系统菜单（存档）\n'
        '【规则】\n在野外行走会随机遇到敌人。战斗中可选择攻击、技能、物品或逃跑。\n'
        '击败敌人获得经验、金币和物品，经验满后升级，能力提升并学会新技能。\n'
        '村中的杂货商出售药品和装备，仓库管理员替你保管物品。\n在系统菜单中保存进度。')

# s<id>: names 1-8, dialogue 10-12, hints 20-22
STRINGS = {
    1: '云飞', 2: '云飞', 3: '月瑶', 4: '村长', 5: '杂货商', 6: '仓库管理员', 7: '猎人', 8: '强盗头目',
    10: '村外的荒野里野兽横行，出村前记得到杂货商那里买些药品。我也可以直接送你过去。',
    11: '最近野狼常来村边伤人，你若能替我除掉几只，必有重谢。',
    12: '哼，小子，想从这里过去，先问问我手里的刀！',
    20: '和村里的人交谈吧：走到人物旁边按确定键。猎人有事相托。',
    21: '城外荒野：野兽出没，按7键可查看区域地图。',
    22: '回到青石村，可以找杂货商补给。',
}
# miss<id>: quest messages
MISSION_TEXT = {
    1: '野狼已被清除，猎人送上谢礼。', 2: '接受任务：除掉荒野中的3只野狼。',
    3: '野猪被赶走了，猎人十分感激。', 4: '接受任务：赶走荒野中的2头野猪。',
}

# ---------------------------------------------------------------- maps
# legend char -> (ground cell in ground.png or None, cell in object.png or None, wall)
TILES = {
    '.': (0, None, False),   # grass
    ',': (1, None, False),   # path
    '=': (2, None, False),   # house floor (door)
    '~': (3, None, True),    # water
    '#': (0, 0, True),       # stone wall
    'T': (0, 1, True),       # tree
    'H': (2, 2, True),       # house wall
    'W': (0, None, True),    # grass under an image decoration (well, rock)
}
TILE_IMAGES = ['ground.png', 'object.png']
# tile set entries: code -> ('anim', data, image, action) or ('image', name); a map lists the ones it uses
TILE_SETS = {1: ('anim', 'torch.sp', 'torch.png', 0), 2: ('image', 'well.png'), 3: ('image', 'rock.png')}

MAPS = {
    1: dict(name='青石村', path='town', type=22, spawns=[], levels=(0, 0),
            # exit: tile rect on the edge gap, destination map, direction (0 down 1 up 2 left 3 right), hint
            exits=[dict(x=10, y=23, w=3, h=1, to=2, dir=0, hint=21)],
            # objects: set code, layer (0 back, 1 sorted, 2 front), pixel x, y (anchor for images: 0 top-left)
            objects=[(1, 1, 56, 96), (1, 1, 248, 96), (2, 0, 48, 160)],
            rows=[
                '########################',
                '#......................#',
                '#.HHHHH.......HHHHH..T.#',
                '#.HHHHH.......HHHHH....#',
                '#.HH=HH.......HH=HH..T.#',
                '#...,...........,......#',
                '#...,,,,,,,,,,,,,......#',
                '#..........,...........#',
                '#..........,.....~~~...#',
                '#..........,.....~~~...#',
                '#..WW......,...........#',
                '#..WW......,......TT...#',
                '#..........,...........#',
                '#.HHHH.....,.....HHHH..#',
                '#.HHHH.....,.....HHHH..#',
                '#.HH=H.....,.....HH=H..#',
                '#...,......,.......,...#',
                '#...,,,,,,,,,,,,,,,,...#',
                '#..........,...........#',
                '#.T........,........T..#',
                '#..........,...........#',
                '#.........,,,..........#',
                '#.........,,,..........#',
                '##########,,,###########',
            ]),
    2: dict(name='城外荒野', path='field', type=22, spawns=[11, 12, 13], levels=(1, 3),
            exits=[dict(x=10, y=0, w=3, h=1, to=1, dir=1, hint=22)],
            objects=[(1, 1, 232, 240), (3, 0, 400, 112), (3, 0, 96, 352)],
            rows=[
                '##########,,,#################',
                '#.........,,,................#',
                '#.........,,,......TT........#',
                '#..T.......,.......TT....T...#',
                '#..........,.................#',
                '#....TT....,.........~~~~....#',
                '#....TT....,,,,,.....~~~~....#',
                '#..............,.....~~~~W...#',
                '#..............,.............#',
                '#...T..........,.........T...#',
                '#..............,,,,,,........#',
                '#...................,........#',
                '#..TT...............,...TT...#',
                '#..TT...............,...TT...#',
                '#...........T.......,........#',
                '#...................,........#',
                '#.......~~~.........,,,,.....#',
                '#.......~~~............,.....#',
                '#......................,..T..#',
                '#..T...................,.....#',
                '#..........TT..........,.....#',
                '#..........TT................#',
                '#.....W.........T............#',
                '#..........................T.#',
                '#...T.........~~~............#',
                '#.............~~~.....TT.....#',
                '#.....................TT.....#',
                '#..T.........................#',
                '#............................#',
                '##############################',
            ]),
}

# region map (point.dat record 22): size in pixels, points (x, y, map id, text, visible)
REGIONS = {22: dict(size=(300, 360), points=[(40, 50, 1, '青石村', 1), (150, 230, 2, '城外荒野', 1)])}

# ---------------------------------------------------------------- actors
# menu items: ('talk', label, lineId, speaker) ('shop', label, shopBits) ('fight', label, bossLevel)
#             ('travel', label, mapId, tileX, tileY) ('inn', price) ('store',)
# pos = tile (x, y) on the map; the feet position is the bottom centre of that tile.
# moveSpeed of kind-0 actors is copied into Character.facing, so it holds the template id.
ACTORS = [
    dict(id=1, map=0, kind=3, speed=4, name=1, pos=(9, 12), sprite=1),               # walking avatar
    dict(id=2, map=0, kind=0, speed=1, name=2, pos=None, sprite=1),                  # hero template 1
    dict(id=3, map=0, kind=0, speed=2, name=3, pos=None, sprite=2),                  # hero template 2
    dict(id=4, map=1, kind=1, speed=0, name=4, pos=(8, 8), sprite=3, text='村长：年轻人，有什么事吗？',
         menu=[('talk', '交谈', 10, '村长'), ('travel', '前往荒野', 2, 11, 5)]),
    dict(id=5, map=1, kind=1, speed=0, name=5, pos=(6, 5), sprite=4, text='杂货商：药品装备，应有尽有。',
         menu=[('shop', '购买药品', 1), ('shop', '购买装备', 2)]),
    dict(id=6, map=1, kind=1, speed=0, name=6, pos=(18, 5), sprite=5, text='仓库管理员：你的东西我替你收着。',
         menu=[('store',)]),
    dict(id=7, map=1, kind=1, speed=0, name=7, pos=(14, 19), sprite=6, text='猎人：荒野里的野兽越来越多了。',
         menu=[('talk', '交谈', 11, '猎人')]),
    dict(id=8, map=1, kind=1, speed=0, name=8, pos=(19, 21), sprite=7, text='强盗头目：留下买路钱！',
         menu=[('talk', '交谈', 12, '强盗头目'), ('fight', '挑战', 1)]),
]

# ---------------------------------------------------------------- characters (role.dat)
# attrs: stat name -> (base, growth per level). slots: (group mask, equ icon).
# drops: (0 item, id, count, chance%) (1 gold, a, b) (2 exp, a, b) (3 reputation, faction, amount)
#        (4 random item, typeFlags, useFlags, chance%)
TEMPLATES = [
    dict(id=1, layout=0, flags=1, facing=1, sprite=1, weapon=1, armor=0, mp=0,
         attrs=dict(hp=(120, 15), mp=(100, 0), miss=(5, 0), def_=(8, 2), hurt=(4, 1), act=(18, 3), huomian=(3, 0),
                    mingzhong=(3, 0), sudu=(10, 1), liliang=(12, 2), zhili=(5, 1), tizhi=(10, 2), minjie=(8, 1)),
         slots=[(1, 1), (4, 0), (8, 3), (16, 2), (32, 5), (64, 7)],
         skills=[(5, 1), (4, 2)]),
    dict(id=2, layout=1, flags=2, sprite=2, weapon=2, armor=0, mp=1,
         attrs=dict(hp=(90, 10), mp=(60, 8), miss=(6, 0), def_=(5, 1), hurt=(12, 2), beilv=(10, 0), act=(10, 2),
                    huomian=(4, 0), mingzhong=(3, 0), sudu=(12, 1), huimp=(3, 0), liliang=(6, 1), zhili=(14, 3),
                    tizhi=(7, 1), minjie=(9, 1)),
         slots=[(1, 1), (4, 0), (8, 3), (16, 2), (32, 5), (0, 4)],
         skills=[(2, 1), (3, 1), (4, 2)]),
    dict(id=11, layout=2, flags=3, sprite=11, monster=11, mp=-1,
         attrs=dict(hp=(40, 10), miss=(3, 0), def_=(2, 1), act=(12, 3), mingzhong=(2, 0), sudu=(9, 1)),
         drops=[(0, 1, 1, 30), (1, 5, 3), (2, 20, 10), (3, 0, 2), (4, 2, 1, 15)], skills=[]),
    dict(id=12, layout=2, flags=4, sprite=12, monster=12, mp=-1,
         attrs=dict(hp=(60, 14), miss=(1, 0), def_=(5, 1), act=(14, 3), mingzhong=(2, 0), sudu=(6, 1)),
         drops=[(0, 2, 1, 20), (1, 8, 4), (2, 25, 12), (3, 0, 2), (4, 2, 1, 15)], skills=[]),
    dict(id=13, layout=2, flags=5, sprite=13, monster=13, mp=-1,
         attrs=dict(hp=(35, 9), miss=(6, 0), def_=(1, 1), act=(11, 3), hurt=(4, 1), mingzhong=(3, 0), sudu=(13, 1),
                    zhili=(8, 2)),
         drops=[(0, 7, 1, 10), (1, 6, 3), (2, 22, 10), (3, 1, 2), (4, 2, 1, 15)], skills=[(2, 1)]),
    dict(id=20, layout=2, flags=6, sprite=20, monster=20, mp=-1,
         attrs=dict(hp=(200, 20), miss=(4, 0), def_=(10, 2), act=(20, 3), hurt=(6, 1), mingzhong=(5, 0),
                    sudu=(11, 1), zhili=(10, 2)),
         drops=[(1, 50, 10), (2, 80, 20)], skills=[(2, 1)]),
]

# ---------------------------------------------------------------- items (item.dat)
# type 1 consumable / 0 equipment; kind 2 never stacks; group = typeFlags (slot group bits);
# shop = useFlags (1 potion shop, 2 equipment shop); bonus: stat name -> value
ITEMS = [
    dict(id=1, name='小还丹', icon=0, type=1, kind=0, group=2, shop=1, stack=10, price=20, level=0, skill=101,
         desc='战斗中使用，为一名同伴恢复50点生命。'),
    dict(id=2, name='回气散', icon=1, type=1, kind=0, group=2, shop=1, stack=10, price=30, level=0, skill=102,
         desc='战斗中使用，恢复30点法力。'),
    dict(id=3, name='铁剑', icon=2, group=1, shop=2, price=120, bonus=dict(act=8), desc='普通的铁剑。'),
    dict(id=4, name='木杖', icon=3, group=1, shop=2, price=120, bonus=dict(hurt=6, zhili=3), desc='法师用的木杖。'),
    dict(id=5, name='皮帽', icon=4, group=4, shop=2, price=60, bonus=dict(def_=3), desc='皮制的帽子。'),
    dict(id=6, name='皮甲', icon=5, group=8, shop=2, price=150, bonus=dict(def_=6, hp=20), desc='结实的皮甲。'),
    dict(id=7, name='护腿', icon=6, group=16, shop=2, price=80, bonus=dict(def_=3), desc='皮制护腿。'),
    dict(id=8, name='布靴', icon=7, group=32, shop=2, price=70, bonus=dict(sudu=3, miss=2), desc='轻便的布靴。'),
    dict(id=9, name='木盾', icon=8, group=64, shop=2, price=90, bonus=dict(def_=4), desc='木制的盾牌。'),
    dict(id=10, name='龙鳞剑', icon=9, group=1, shop=0, price=800, level=5, bonus=dict(act=20, mingzhong=5),
         desc='传说中的宝剑，5级才能装备。'),
]

# ---------------------------------------------------------------- skills (skill.dat)
# type -1 self cast without target choice; area 1 active / 0 passive; target 0 one enemy 1 all enemies
# 2 one ally 3 all allies 4 self; range = cooldown-1; power = effect sprite; dmg = damage type (2 hostile);
# pose = battle action (-1 default); hits 1 = melee; rate 1 physical 2 magic.
# Script locals for skills other than 1: L0 level, L1 liliang, L2 zhili, L3 tizhi, L4 minjie.
SKILLS = [
    dict(id=1, name='攻击', icon=10, type=0, area=1, target=0, range=0, cost=0, power=0, dmg=2, pose=-1, hits=1,
         rate=1, desc='普通攻击。', script=['20(true, 0, false)']),
    dict(id=2, name='烈火术', icon=11, type=0, area=1, target=0, range=1, cost=10, power=1, dmg=2, pose=3, hits=0,
         rate=2, desc='放出火球攻击一名敌人。', script=['20(true, L2 + 10, false)']),
    dict(id=3, name='回春术', icon=12, type=0, area=1, target=2, range=1, cost=12, power=2, dmg=1, pose=3, hits=0,
         rate=2, desc='为一名同伴恢复生命。', script=['var L5 = L2 * 2 + 20', '21(L5, false, false)']),
    dict(id=4, name='坚韧', icon=13, type=-1, area=0, target=4, range=0, cost=0, power=0, dmg=1, pose=-1, hits=0,
         rate=1, desc='被动：防御永久提高5点。', script=['27(1, 8, 1, 5)']),
    dict(id=5, name='重斩', icon=14, type=0, area=1, target=0, range=2, cost=30, power=0, dmg=2, pose=5, hits=1,
         rate=1, desc='消耗怒气，猛力斩击一名敌人。', script=['20(true, L1 + 8, false)']),
    dict(id=101, name='疗伤', icon=0, type=0, area=1, target=2, range=0, cost=0, power=0, dmg=1, pose=3, hits=0,
         rate=1, desc='恢复50点生命。', script=['21(50, false, false)']),
    dict(id=102, name='回气', icon=1, type=0, area=1, target=4, range=0, cost=0, power=0, dmg=1, pose=3, hits=0,
         rate=1, desc='恢复30点法力。', script=['30(30, false)']),
]

# ---------------------------------------------------------------- boss.dat
# functions: id -> (paramCount, lines); main: lines run each round in state 2.
BOSSES = {
    1: dict(functions={
        1000: (0, ['101(2, 20, 2, true)',              # the boss (camp 2, template, level, active)
                   '101(2, 11, 2, true)',              # a wolf helper
                   '107(1, 120)', '107(2, 100)',       # reward records: gold, exp
                   '107(0, 6, 1, 100)',                # item 6 x1 at 100%
                   '207("强盗头目", "想过去？先赢了我再说！")']),
        1001: (0, ['100(0)']),
    }, main=['109()']),
}

# ---------------------------------------------------------------- quests (quest.dat, id = index + 1)
QUESTS = [
    dict(name='清除野狼', desc='猎人请你到城外荒野除掉3只野狼。', start=7, npc=7, place=1, targets=[2],
         goals=[(1, 11, 3)], rewards=[1], gold=100, success=1, fail=2, flag=0, next=2, level=1, offered=True),
    dict(name='野猪之患', desc='荒野中的野猪毁坏庄稼，赶走2头野猪。', start=7, npc=7, place=1, targets=[2],
         goals=[(1, 12, 2)], rewards=[5], gold=150, success=3, fail=4, flag=0, next=0, level=1, offered=False),
]

# ---------------------------------------------------------------- placeholder colours (r, g, b)
SPRITE_COLOURS = {  # walk<id> and role<id>
    1: (40, 90, 220), 2: (150, 60, 200), 3: (230, 200, 40), 4: (230, 130, 30), 5: (120, 80, 40),
    6: (30, 160, 150), 7: (200, 30, 30), 11: (140, 140, 150), 12: (110, 70, 50), 13: (60, 170, 60),
    20: (120, 0, 0),
}
EFFECT_COLOURS = {1: (255, 90, 0), 2: (120, 255, 140)}  # eff<id>: 1 fireball (projectile), 2 heal
