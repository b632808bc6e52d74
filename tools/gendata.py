#!/usr/bin/env python3
"""Data generator for the game: writes every resource under src/main/resources/res/.

Run from anywhere:  python3 tools/gendata.py
Content lives in tools/gamedata.py (plain Python tables); byte layouts follow
the game's readers in src/main/java/unnamed. Images are flat-colour PNG
placeholders, music is silence.
Standard library only.
"""
import os, re, struct, sys, zlib
from collections import deque

sys.dont_write_bytecode = True
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import gamedata as G

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res')
STATS = ('level hp mp chp cmp exp cexp miss def hurt beilv chuantou act huomian mingzhong kangxing sudu '
         'huihp huimp liliang zhili tizhi minjie yizhi').split()
written = []


def stat(name):
    return STATS.index(name.rstrip('_'))


# ------------------------------------------------------------------ binary output
class Out:
    def __init__(self):
        self.b = bytearray()

    def byte(self, v): self.b += struct.pack('>b', v); return self
    def short(self, v): self.b += struct.pack('>h', v); return self
    def int(self, v): self.b += struct.pack('>i', v); return self
    def bool(self, v): self.b += b'\1' if v else b'\0'; return self
    def raw(self, data): self.b += data; return self

    def utf(self, s):  # java modified UTF-8
        d = bytearray()
        for (c,) in struct.iter_unpack('>H', s.encode('utf-16-be')):
            if 0 < c < 0x80: d.append(c)
            elif c < 0x800: d += bytes([0xC0 | c >> 6, 0x80 | c & 63])
            else: d += bytes([0xE0 | c >> 12, 0x80 | c >> 6 & 63, 0x80 | c & 63])
        return self.short(len(d)).raw(d)


def save(rel, data):
    path = os.path.join(ROOT, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(bytes(data))
    written.append((rel, len(data)))


def pack(records):
    """BossLookup pack: short N; N x (short id, short len); blocks."""
    o = Out().short(len(records))
    for rid, blk in records: o.short(rid).short(len(blk))
    for _, blk in records: o.raw(blk)
    return o.b


# ------------------------------------------------------------------ PNG (RGBA, colour type 6)
def png(rel, w, h, rects=()):
    """rects: (x, y, w, h, (r, g, b[, a])) painted in order over a transparent canvas."""
    px = [bytearray(w * 4) for _ in range(h)]
    for x, y, rw, rh, c in rects:
        c = bytes(tuple(c) + (255,) * (4 - len(c)))
        for yy in range(max(y, 0), min(y + rh, h)):
            x0, x1 = max(x, 0), min(x + rw, w)
            px[yy][x0 * 4:x1 * 4] = c * (x1 - x0)
    raw = b''.join(b'\0' + bytes(r) for r in px)
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    save(rel, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
         + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def fill(rel, w, h, c):
    png(rel, w, h, [(0, 0, w, h, c)])


def strip(rel, cw, ch, colours, vertical=False):
    """Equal cells in one row (or one column), one flat colour each."""
    n = len(colours)
    if vertical:
        png(rel, cw, ch * n, [(0, i * ch, cw, ch, c) for i, c in enumerate(colours)])
    else:
        png(rel, cw * n, ch, [(i * cw, 0, cw, ch, c) for i, c in enumerate(colours)])


def shade(c, f):
    return tuple(max(0, min(255, int(v * f))) for v in c)


# ------------------------------------------------------------------ sprite data (.sp)
def fr(pieces=(), rects=None, points=()):
    """A frame; pieces (module, dx, dy, transform, w, h). rect 0 defaults to the pieces' box."""
    if rects is None:
        if pieces:
            x0 = min(p[1] for p in pieces); y0 = min(p[2] for p in pieces)
            x1 = max(p[1] + p[4] for p in pieces); y1 = max(p[2] + p[5] for p in pieces)
            rects = [(x0, y0, x1 - x0, y1 - y0)]
        else:
            rects = [(0, 0, 0, 0)]
    return (pieces, rects, points)


def sprite(modules, frames, actions=(), speed=0, target=0):
    """modules (sx, sy, w, h); actions ([(frame, ticks)], loops, eventStep)."""
    o = Out().short(len(modules))
    for m in modules: [o.short(v) for v in m]
    o.short(len(frames))
    for pieces, rects, points in frames:
        o.byte(len(pieces))
        for m, dx, dy, tr, _, _ in pieces: o.short(m).short(dx).short(dy).byte(tr)
        o.byte(len(rects))
        for r in rects: [o.short(v) for v in r]
        o.byte(len(points))
        for p in points: o.short(p[0]).short(p[1])
    o.short(len(actions))
    for steps, loops, event in actions:
        o.byte(len(steps))
        for f, t in steps: o.short(f).byte(t)
        o.byte(loops).byte(event)
    return o.short(speed).byte(target).b


def pc(modules, m, dx, dy, tr=0):
    """Piece of module m; width/height kept for the bounding box (swapped for 90-degree turns)."""
    w, h = modules[m][2:]
    return (m, dx, dy, tr) + ((h, w) if tr in (4, 5, 6, 7) else (w, h))


def walker(sid, col):
    """walk<id>: 4 directions x 2 frames of 16x24; actions 0 down 1 up 2 left 3 right."""
    shades = (1.0, 0.6, 0.8, 0.8)
    cells = []
    for d in range(4):
        cells += [shade(col, shades[d]), shade(col, shades[d] * 1.25)]
    strip('ui/walk%d.png' % sid, 16, 24, cells)
    mods = [(i * 16, 0, 16, 24) for i in range(8)]
    box, anchor = [(-7, -14, 14, 22)], [(-8, -16)]
    frames = [fr([pc(mods, i, -8, -24)], box, anchor) for i in range(8)]
    acts = [([(2 * d, 3), (2 * d + 1, 3)], 0, -1) for d in range(4)]
    save('ui/walk%d.sp' % sid, sprite(mods, frames, acts, speed=4))


def battler(sid, col):
    """role<id>: body 24x32 at (-12,-32); actions idle, hurt, death, cast, melee, double."""
    strip('ui/role%d.png' % sid, 24, 32, [col, shade(col, 1.5)])
    mods = [(0, 0, 24, 32), (24, 0, 24, 32)]
    box, pts = [(-12, -32, 24, 32)], [(0, -16), (0, -16)]
    F = lambda m, dx, dy, tr=0: fr([pc(mods, m, dx, dy, tr)], box, pts)
    frames = [F(0, -12, -32), F(0, -12, -31), F(1, -9, -32),   # 0 idle, 1 idle breath, 2 hit (pushed back)
              F(0, -16, -24, 5),                                # 3 lying (rotated 90)
              F(1, -12, -35), F(1, -16, -32)]                   # 4 casting (raised), 5 lunge
    acts = [([(0, 6), (1, 6)], 0, -1),
            ([(2, 3), (0, 3)], 1, -1),
            ([(2, 3), (3, 6)], 1, -1),
            ([(4, 4), (4, 4), (0, 2)], 1, 1),
            ([(0, 2), (5, 4), (0, 2)], 1, 1),
            ([(5, 3), (0, 2), (5, 3), (0, 2)], 1, 2)]
    save('ui/role%d.sp' % sid, sprite(mods, frames, acts))


def effect(eid, col, projectile):
    """eff<id>: 0 flying (loop), 1-3 short bursts, 4 impact (loops 1, eventStep)."""
    fill('ui/eff%d.png' % eid, 24, 24, col)
    mods = [(0, 0, 8, 8), (0, 0, 16, 16), (0, 0, 24, 24)]
    frames = [fr([pc(mods, 0, -4, -4)]), fr([pc(mods, 1, -8, -8)]), fr([pc(mods, 2, -12, -12)])]
    burst = ([(1, 2), (2, 2)], 1, -1)
    acts = [([(0, 2), (1, 2)], 0, -1), burst, burst, burst, ([(1, 2), (2, 3), (1, 2)], 1, 1)]
    save('ui/eff%d.sp' % eid, sprite(mods, frames, acts, speed=8 if projectile else 0))


# ------------------------------------------------------------------ script assembler
# Statements (one per line):  var L5 = expr | L5 = expr | G0 = expr | return expr
#   | unless expr goto name | goto name | name: | N(arg, ...)   (call of function/native N)
# Expressions: ints, "strings", true/false, L<n> locals, G<n> globals, operators, ( ), N(args) calls.
TOKENS = {'+': (1, 3), '-': (2, 2), '*': (3, 1), '/': (4, 1), '%': (7, 1), '>': (5, 0), '<': (6, 0),
          '>=': (8, 0), '<=': (9, 0), '!=': (10, 0), '==': (16, 0), '!': (11, 0), '&&': (12, 0),
          '||': (13, 0), '(': (14, 0), ')': (15, 0)}
LEX = re.compile(r'\s*(?:(\d+)\s*\(|(\d+)|"([^"]*)"|(true|false)\b|([LG])(\d+)|(>=|<=|!=|==|&&|\|\||[-+*/%<>!(),]))')


def lex(s):
    out, pos = [], 0
    s = s.rstrip()
    while pos < len(s):
        m = LEX.match(s, pos)
        if not m: raise SyntaxError('bad script text: %r' % s[pos:])
        pos = m.end()
        call, num, st, bo, var, vid, op = m.groups()
        out.append(('call', int(call)) if call else ('int', int(num)) if num else ('str', st) if st is not None
                   else ('bool', bo == 'true') if bo else ('var', var, int(vid)) if var else ('op', op))
    return out


def value(kind, *a):
    o = Out().byte({'tok': 0, 'L': 1, 'G': 6, 'int': 2, 'str': 3, 'sub': 4, 'bool': 5}[kind])
    if kind == 'tok': o.byte(TOKENS[a[0]][0]).byte(TOKENS[a[0]][1])
    elif kind in ('L', 'G'): o.short(a[0]).byte(0)
    elif kind == 'int': o.int(a[0])
    elif kind == 'str': o.utf(a[0])
    elif kind == 'sub': o.short(a[0])
    else: o.bool(a[0])
    return o.b


def split_args(toks, i):
    """toks[i] follows a call's '('; returns (list of arg token lists, index after ')')."""
    args, cur, depth = [], [], 0
    while True:
        t = toks[i]; i += 1
        if t[0] == 'call' or t == ('op', '('): depth += 1
        if t == ('op', ')'):
            if depth == 0:
                if cur: args.append(cur)
                return args, i
            depth -= 1
        if t == ('op', ',') and depth == 0:
            args.append(cur); cur = []
        else:
            cur.append(t)


def expr(toks, subs, line):
    """TokenList bytes in infix order; nested calls go to subs (the enclosing frame's subframes)."""
    vals, i, prev, depth, minus = [], 0, None, 0, set()
    while i < len(toks):
        t = toks[i]; i += 1
        if t[0] == 'call':
            args, i = split_args(toks, i)
            subs.append(call_frame(t[1], args, line))
            vals.append(value('sub', len(subs) - 1))
        elif t == ('op', '-') and toks[i][0] == 'int' and (prev is None or prev[0] == 'op' and prev[1] != ')'):
            vals.append(value('int', -toks[i][1])); i += 1
        elif t[0] == 'op':
            # '-' right-associates over '-' '*' '/' '%': a-b-c would compute a-(b-c)
            op = t[1]
            depth += (op == '(') - (op == ')')
            if op == '-' and depth in minus: raise SyntaxError('write a-(b+c), not a-b-c (line %d)' % line)
            if op == '-': minus.add(depth)
            elif op not in '*/%()': minus.discard(depth)
            if op == ')': minus.discard(depth + 1)
            vals.append(value('tok', op))
        elif t[0] == 'var': vals.append(value(t[1], t[2]))
        else: vals.append(value(t[0], t[1]))
        prev = t
    return Out().byte(len(vals)).raw(b''.join(vals)).b


def frame(ftype, index, line, target=None, arg_lists=()):
    subs = []
    args = [expr(a, subs, line) for a in arg_lists]
    o = Out().byte(ftype).short(index).short(line)
    if target: o.raw(value(target[0], target[1]))
    o.byte(len(args)).raw(b''.join(args)).byte(len(subs)).raw(b''.join(subs))
    return o.b


def call_frame(index, args, line):
    return frame(4, index, line, None, args)


def assemble(lines):
    """Returns the list of frame byte strings for a block of statements."""
    labels, stmts = {}, []
    for n, s in enumerate(lines, 1):
        s = s.strip()
        if re.fullmatch(r'\w+:', s): labels[s[:-1]] = len(stmts)
        elif s: stmts.append((n, s))
    out = []
    for n, s in stmts:
        m = re.fullmatch(r'(var\s+)?([LG])(\d+)\s*=(.*)', s)
        if m:
            out.append(frame(2 if m.group(1) else 3, 0, n, (m.group(2), int(m.group(3))), [lex(m.group(4))]))
        elif s.startswith('return '): out.append(frame(1, 0, n, None, [lex(s[7:])]))
        elif s.startswith('unless '):
            cond, lbl = re.fullmatch(r'unless (.*) goto (\w+)', s).groups()
            out.append(frame(0, labels[lbl], n, None, [lex(cond)]))
        elif s.startswith('goto '): out.append(frame(5, labels[s[5:].strip()], n))
        else:
            toks = lex(s)
            if toks[0][0] != 'call': raise SyntaxError('not a statement: ' + s)
            args, end = split_args(toks, 1)
            out.append(call_frame(toks[0][1], args, n))
    return out


def script_block(lines):
    fs = assemble(lines)
    return Out().short(len(fs)).raw(b''.join(fs)).b


# ------------------------------------------------------------------ tables
def write_skills():
    recs = []
    for k in G.SKILLS:
        code = b'\0' + script_block(k['script'])   # byte 0 (skipped), short C, frames
        o = Out().short(k['id']).utf(k['name']).short(k['icon']).byte(k['type']).byte(k['area']).byte(k['target'])
        o.byte(k['range']).short(k['cost']).short(k['power']).byte(k['dmg']).byte(k['pose']).byte(k['hits'])
        o.short(len(code)).raw(code).byte(k['rate']).byte(0).utf(k['desc'])
        recs.append((k['id'], o.b))
    save('script/skill.dat', pack(recs))


def write_templates():
    recs = []
    for t in G.TEMPLATES:
        o = Out().byte(t['layout']).byte(t['flags'])
        if t['layout'] == 0: o.short(t['facing']).short(t['sprite']).byte(t['weapon']).byte(t['armor'])
        elif t['layout'] == 1: o.short(t['sprite']).byte(t['weapon']).byte(t['armor'])
        else: o.short(t['sprite']).short(t['monster'])
        o.byte(t['mp']).byte(len(t['attrs']))
        for name, (base, grow) in t['attrs'].items(): o.byte(stat(name)).int(base).byte(grow)
        rows = t['drops'] if t['layout'] == 2 else t['slots']
        o.byte(len(rows))
        for r in rows:
            if t['layout'] == 2: o.byte(r[0]); [o.short(v) for v in r[1:]]
            else: o.short(r[0]).byte(r[1])
        o.byte(len(t['skills']))
        for sid, lv in t['skills']: o.short(sid).byte(lv)
        recs.append((t['id'], o.b))
    save('script/role.dat', pack(recs))


def write_items():
    o = Out().short(len(G.ITEMS))
    for it in G.ITEMS:
        o.short(it['id']).utf(it['name']).short(it['icon']).byte(it.get('type', 0)).byte(it.get('kind', 2))
        o.int(it['group']).int(it['shop']).byte(it.get('stack', 0)).byte(1).int(it['price'])
        o.byte(it.get('level', 0)).short(it.get('skill', -1))
        bonus = it.get('bonus', {})
        o.byte(len(bonus))
        for name, v in bonus.items(): o.byte(stat(name)).short(v)
        o.utf(it['desc'])
    save('script/item.dat', o.b)


def feet(pos):
    return (pos[0] * 16 + 8, pos[1] * 16 + 16) if pos else (0, 0)


def write_actors():
    o = Out().short(len(G.ACTORS))
    for a in G.ACTORS:
        x, y = feet(a['pos'])
        o.short(a['id']).short(a['map']).byte(a['kind']).short(a['speed']).short(a['name']).short(x).short(y)
        o.bool(True).short(0).short(a['sprite']).byte(-1)
        if a['kind'] in (1, 2):
            o.utf(a['text']).byte(len(a['menu']))
            for m in a['menu']:
                kind = m[0]
                o.byte({'talk': 1, 'shop': 2, 'fight': 3, 'travel': 4, 'inn': 5, 'store': 6}[kind])
                if kind == 'talk': o.utf(m[1]).short(m[2]).utf(m[3])
                elif kind in ('shop', 'fight'): o.utf(m[1]).short(m[2])
                elif kind == 'travel': o.utf(m[1]).short(m[2]).short(m[3]).short(m[4])
                elif kind == 'inn': o.byte(m[1])
    save('script/actor.dat', o.b)


def write_bosses():
    recs = []
    for lvl, b in G.BOSSES.items():
        o = Out().byte(len(b['functions']))
        for fid, (argc, lines) in b['functions'].items():
            fs = assemble(lines)
            o.short(fid).byte(argc).short(len(fs)).raw(b''.join(fs))
        recs.append((lvl, o.raw(script_block(b['main'])).b))
    save('script/boss.dat', pack(recs))


def write_quests():
    o = Out().short(len(G.QUESTS))
    for q in G.QUESTS:
        o.utf(q['name']).utf(q['desc']).short(q['start']).short(q['npc']).short(q['place'])
        o.byte(len(q['targets'])); [o.short(t) for t in q['targets']]
        o.byte(len(q['goals']))
        for kind, tid, cnt in q['goals']: o.byte(kind).short(tid).short(cnt)
        o.byte(len(q['rewards'])); [o.short(r) for r in q['rewards']]
        o.short(q['gold']).short(q['success']).short(q['fail']).short(q['flag']).short(q['next'])
        o.short(q['level']).bool(q['offered'])
    save('script/quest.dat', o.b)


def write_points():
    recs = []
    for rid, r in G.REGIONS.items():
        o = Out().short(r['size'][0]).short(r['size'][1]).byte(len(r['points']))
        for x, y, t, text, vis in r['points']: o.short(x).short(y).short(t).utf(text).byte(vis)
        recs.append((rid, o.b))
    save('script/point.dat', pack(recs))


# ------------------------------------------------------------------ maps
def walkable(rows, x, y):
    return 0 <= y < len(rows) and 0 <= x < len(rows[0]) and not G.TILES[rows[y][x]][2]


def check_map(mid, m):
    rows, h, w = m['rows'], len(m['rows']), len(m['rows'][0])
    assert all(len(r) == w for r in rows), 'map %d: ragged rows' % mid
    gap = {(e['x'] + i, e['y'] + j) for e in m['exits'] for i in range(e['w']) for j in range(e['h'])}
    for y in range(h):
        for x in range(w):
            if x in (0, w - 1) or y in (0, h - 1):
                assert walkable(rows, x, y) == ((x, y) in gap), 'map %d: edge (%d,%d)' % (mid, x, y)
    return rows


def reach(rows, start):
    seen, todo = {start}, deque([start])
    while todo:
        x, y = todo.popleft()
        for n in ((x + 1, y), (x - 1, y), (x, y + 1), (x, y - 1)):
            if n not in seen and walkable(rows, *n): seen.add(n); todo.append(n)
    return seen


def validate():
    rows = {mid: check_map(mid, m) for mid, m in G.MAPS.items()}
    start = next(a for a in G.ACTORS if a['id'] == G.SETTINGS['player'])['pos']
    town = G.MAPS[G.SETTINGS['startMap']]
    area = reach(rows[G.SETTINGS['startMap']], start)
    npcs = {a['pos'] for a in G.ACTORS if a['map'] == G.SETTINGS['startMap'] and a['id'] != 1}
    for a in G.ACTORS:
        if a['map']:
            assert a['pos'] in area, 'actor %d not reachable/walkable' % a['id']
            for m in a.get('menu', []):
                if m[0] == 'travel': assert walkable(rows[m[2]], m[3], m[4]), 'travel target'
    for mid, m in G.MAPS.items():
        for code, layer, x, y in m['objects']:   # image decorations sit on blocked tiles
            assert G.TILE_SETS[code][0] == 'anim' or not walkable(rows[mid], x // 16, y // 16), 'object on map %d' % mid
        for e in m['exits']:
            cells = [(e['x'] + i, e['y']) for i in range(e['w'])]
            assert not npcs & set(cells)
            dest, d = rows[e['to']], e['dir']
            dh, dw = len(dest), len(dest[0])
            for x, _ in cells:   # arrival: 2 tiles inside the opposite edge, other coordinate kept
                ax, ay = {0: (x, 2), 1: (x, dh - 3)}.get(d, (x, e['y']))
                assert walkable(dest, ax, ay), 'arrival (%d,%d) on map %d' % (ax, ay, e['to'])
    assert all(c in area for e in town['exits'] for c in [(e['x'], e['y'])]), 'exit unreachable'


def write_map(mid, m):
    rows, (w, h) = m['rows'], (len(m['rows'][0]), len(m['rows']))
    info = Out().utf(m['name']).utf(m['path']).byte(m['type']).byte(len(m['spawns']))
    if m['spawns']:
        [info.short(s) for s in m['spawns']]
        info.byte(m['levels'][0]).byte(m['levels'][1])
    info.byte(0).byte(len(m['exits']))
    for e in m['exits']:
        info.short(e['x'] * 16).short(e['y'] * 16).short(e['w'] * 16).short(e['h'] * 16)
        info.short(e['hint']).byte(e['to']).byte(e['dir'])
    o = Out().short(w).short(h).byte(len(G.TILE_IMAGES))
    for name in G.TILE_IMAGES: o.utf(name)
    sets = sorted({obj[0] for obj in m['objects']})
    o.byte(len(sets))
    for code in sets:
        s = G.TILE_SETS[code]
        o.short(code).byte(0 if s[0] == 'anim' else 1)
        if s[0] == 'anim': o.utf(s[1]).utf(s[2]).byte(s[3])
        else: o.utf(s[1])
    o.byte(4).byte(2)                       # entries: 2 tile layers, objects, collision
    for layer in (0, 1):
        o.byte(0)
        for r in rows:
            for ch in r:
                cell = G.TILES[ch][layer]
                o.short(0 if cell is None else (cell + 1) | (layer << 10))
    o.byte(1).short(len(m['objects']))
    for code, layer, x, y in m['objects']:
        o.byte(code)
        if G.TILE_SETS[code][0] == 'image': o.byte(0)   # anchor: top-left
        o.byte(layer).short(x + 500).short(y + 500)
    o.byte(2)
    for r in rows:
        for ch in r: o.bool(G.TILES[ch][2])
    save('map/%s.dat' % m['path'], o.b)
    return info.b


def write_tiles():
    png('tile/ground.png', 64, 16, [(0, 0, 16, 16, (70, 160, 60)), (16, 0, 16, 16, (200, 170, 110)),
                                    (32, 0, 16, 16, (150, 110, 70)), (48, 0, 16, 16, (40, 90, 200))])
    png('tile/object.png', 48, 16, [(0, 0, 16, 16, (110, 110, 120)), (16, 0, 16, 16, (20, 90, 30)),
                                    (32, 0, 16, 16, (160, 60, 50))])
    fill('tile/well.png', 32, 32, (90, 140, 190))
    fill('tile/rock.png', 16, 16, (130, 120, 110))
    # torch: kind-0 animated decoration, 8x16 flame flickering between two colours
    strip('tile/torch.png', 8, 16, [(255, 200, 40), (255, 120, 20)])
    mods = [(0, 0, 8, 16), (8, 0, 8, 16)]
    save('tile/torch.sp', sprite(mods, [fr([pc(mods, 0, -4, -16)]), fr([pc(mods, 1, -4, -16)])],
                                 [([(0, 4), (1, 4)], 0, -1)]))


# ------------------------------------------------------------------ UI images and sprites
def write_ui():
    U = 'ui/'
    # UI sheet: modules packed into a 128-wide image, one flat colour per module kind
    want = ([(36, 14, (200, 170, 60))]                                                   # 'you are here'
            + [(16, 16, shade((90, 160, 220), 0.6 + 0.05 * i)) for i in range(12)]     # icons
            + [(26, 14, shade((180, 180, 200), 0.6 + 0.05 * i)) for i in range(9)]    # stat labels
            + [(24, 14, (120, 200, 120)), (30, 16, (210, 90, 90))])                    # EXP, back
    mods, rects, x, y, rowh = [], [], 0, 0, 0
    for w, h, c in want:
        if x + w > 128: x, y, rowh = 0, y + rowh, 0
        mods.append((x, y, w, h)); rects.append((x, y, w, h, c))
        x += w; rowh = max(rowh, h)
    png(U + 'newUIres.png', 128, y + rowh, rects)
    frames = [fr() for _ in range(54)]
    frames[6] = fr([pc(mods, 0, -18, -14)])
    frames[10] = fr((), [(-82, -80, 164, 176), (-100, 26, 200, 104), (-80, -90, 60, 72), (0, 0, 50, 44)], [(0, -98)])
    for i, f in enumerate(list(range(16, 23)) + list(range(45, 50))):
        frames[f] = fr([pc(mods, 1 + i, 0, 0)])
    for i in range(9):
        frames[27 + i] = fr([pc(mods, 13 + i, 0, 0)])
    frames[36] = fr([pc(mods, 22, 0, 0)])
    frames[53] = fr([pc(mods, 23, 0, 0)])
    save(U + 'newUIres.sp', sprite(mods, frames))

    # slot cursor: an outline made of bars cut from a flat 24x24 image, pulsing 24 <-> 22
    fill(U + 'notchSelect.png', 24, 24, (255, 230, 0))
    mods = [(0, 0, 24, 2), (0, 0, 2, 24), (0, 0, 22, 2), (0, 0, 2, 22)]
    box = lambda s, h, v: fr([pc(mods, h, -s // 2, -s // 2), pc(mods, h, -s // 2, s // 2 - 2),
                             pc(mods, v, -s // 2, -s // 2), pc(mods, v, s // 2 - 2, -s // 2)])
    save(U + 'notchSelect.sp', sprite(mods, [box(24, 0, 1), box(22, 2, 3)], [([(0, 4), (1, 4)], 0, -1)]))

    strip(U + 'fh.png', 16, 10, [(255, 255, 0), (0, 255, 255)])       # NPC badge: frames 0 and 1
    mods = [(0, 0, 16, 10), (16, 0, 16, 10)]
    save(U + 'fh.sp', sprite(mods, [fr([pc(mods, 0, -8, -12)]), fr([pc(mods, 1, -8, -12)])]))

    fill(U + 'selectlv.png', 12, 10, (60, 255, 60))
    fill(U + 'selectHong.png', 12, 10, (255, 50, 50))
    mods = [(0, 0, 12, 10)]
    save(U + 'figSelect.sp', sprite(mods, [fr([pc(mods, 0, -6, -10)]), fr([pc(mods, 0, -6, -12)])],
                                    [([(0, 4), (1, 4)], 0, -1)]))

    mods = [(0, 0, 10, 12)]                                              # floating numbers, no image
    save(U + 'numberSpeci.sp', sprite(mods, [fr([pc(mods, 0, 0, -3 * i)]) for i in range(8)],
                                      [([(i, 2) for i in range(8)], 1, -1)]))

    fill(U + 'logo.png', 80, 24, (240, 200, 80))                         # title start button: blinks, 24 ticks
    mods = [(0, 0, 80, 24)]
    save(U + 'logo.sp', sprite(mods, [fr([pc(mods, 0, -80, 100)]), fr((), [(-80, 100, 80, 24)])],
                               [([(0, 4), (1, 4)] * 3, 1, -1)]))

    fill(U + 'ls.png', 30, 12, (255, 220, 0))                            # level-up badge
    mods = [(0, 0, 30, 12)]
    save(U + 'ls.sp', sprite(mods, [fr([pc(mods, 0, -15, -6)]), fr([pc(mods, 0, -15, -8)])],
                             [([(0, 5), (1, 5)], 0, -1)]))

    for i, c in enumerate([(255, 255, 255), (80, 255, 80), (255, 160, 40), (80, 160, 255)]):
        fill(U + 'fignum%d.png' % (i + 1), 80, 10, c)                    # 10 digit cells of 8x10
    png(U + 'wrod.png', 32, 24, [(0, 0, 32, 12, (255, 255, 255)), (0, 12, 32, 12, (160, 160, 160))])
    strip(U + 's4.png', 13, 11, [(255, 255, 255), (255, 255, 255)])
    fill(U + 'shuzi4.png', 70, 9, (255, 80, 80))
    fill(U + 'shuzi3.png', 70, 9, (255, 255, 255))
    fill(U + 'shuzi1.png', 77, 9, (255, 255, 200))
    fill(U + 'shuzi2.png', 70, 9, (200, 255, 255))
    strip(U + 'fastIcon.png', 21, 20, [(200, 200, 200), (255, 80, 80), (200, 200, 200), (200, 200, 200),
                                      (80, 200, 255)])
    fill(U + 'mmButton.png', 60, 24, (60, 60, 90))
    strip(U + 'mmWord.png', 40, 12, [(230, 230, 230), (200, 230, 255), (255, 230, 200)], vertical=True)
    strip(U + 'missMarker.png', 12, 12, [(255, 60, 60), (60, 255, 60)])
    fill(U + 'btiao.png', 4, 6, (60, 200, 255))
    fill(U + 'lan.png', 16, 16, (70, 110, 200))
    fill(U + 'lv.png', 14, 10, (255, 220, 120))
    strip(U + 'name.png', 38, 13, [shade((230, 230, 120), 1 - 0.1 * i) for i in range(6)], vertical=True)
    strip(U + 'equ.png', 16, 16, [shade((150, 150, 170), 0.5 + 0.05 * i) for i in range(11)])
    fill(U + 'notch.png', 20, 20, (50, 50, 60))
    fill(U + 'tjs.png', 12, 12, (255, 255, 0))
    strip(U + 'action_icon.png', 18, 18, [(255, 255, 0), (0, 255, 255), (0, 255, 0), (255, 128, 0),
                                          (255, 0, 255), (255, 255, 255), (128, 128, 255), (255, 0, 0)])
    fill(U + 'exp.png', 4, 8, (180, 180, 180))
    icons = [(255, 60, 60), (60, 120, 255), (190, 190, 200), (150, 100, 50), (140, 90, 60), (120, 80, 50),
             (100, 70, 40), (170, 150, 120), (160, 120, 60), (60, 220, 200), (240, 240, 240), (255, 110, 0),
             (120, 255, 140), (200, 200, 80), (255, 40, 120), (128, 128, 128)]
    strip(U + 'items.png', 16, 16, icons)

    ids = sorted({a['sprite'] for a in G.ACTORS if a['kind'] in (1, 3)} |
                 {t['sprite'] for t in G.TEMPLATES})
    for sid in ids:
        walker(sid, G.SPRITE_COLOURS[sid])
        battler(sid, G.SPRITE_COLOURS[sid])
    for k in G.SKILLS:
        if k['power'] > 0: effect(k['power'], G.EFFECT_COLOURS[k['power']], k['power'] == 1)


def write_title():
    T = 'title/'
    fill(T + 'soundAsk.png', 240, 40, (40, 40, 70))
    fill(T + 'bg.png', 240, 320, (30, 50, 90))
    fill(T + 'gameLogo.png', 120, 60, (220, 180, 60))
    fill(T + 'logo.png', 80, 30, (200, 200, 220))
    fill(T + 'ftitle.png', 86, 18, (90, 60, 30))
    fill(T + 'fback.png', 24, 24, (25, 25, 45))
    strip(T + 'jiao.png', 8, 8, [(150, 150, 150)] * 4)
    for i, c in enumerate([(200, 80, 80), (80, 200, 80), (80, 80, 200), (200, 200, 80), (200, 80, 200),
                           (80, 200, 200)]):
        fill(T + 'h%d.png' % (i + 1), 40, 40, c)
    fill('scene/fight.png', 240, 320, (60, 90, 50))


# ------------------------------------------------------------------ sound
def write_sound():
    track = bytes([0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20, 0x83, 0x00, 0xFF, 0x2F, 0])   # tempo, 384 ticks rest, end
    midi = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track
    save('scene/fight.mid', midi)
    save('scene/map.mid', midi)
    # MPEG-1 layer III, 128 kbit/s, 44.1 kHz, mono, no CRC: 417-byte frames of zero side info/data
    frame = bytes([0xFF, 0xFB, 0x90, 0xC0]) + bytes(417 - 4)
    save('s.mp3', frame * 8)


def write_config():
    L = ['# Settings and strings (written by tools/gendata.py from tools/gamedata.py)']
    L += ['%s=%s' % kv for kv in G.SETTINGS.items()]
    L.append('help=' + G.HELP.replace('\n', '\\n'))
    L += ['s%d=%s' % kv for kv in sorted(G.STRINGS.items())]
    L += ['miss%d=%s' % kv for kv in sorted(G.MISSION_TEXT.items())]
    save('config.txt', ('\n'.join(L) + '\n').encode('utf-8'))


def main():
    validate()
    write_config()
    write_title()
    write_ui()
    write_tiles()
    write_sound()
    save('script/map.dat', pack([(mid, write_map(mid, m)) for mid, m in G.MAPS.items()]))
    write_actors(); write_templates(); write_items(); write_skills(); write_bosses(); write_quests(); write_points()
    w = max(len(r) for r, _ in written)
    for rel, n in sorted(written): print('%-*s %7d' % (w, 'res/' + rel, n))
    print('%d files, %d bytes' % (len(written), sum(n for _, n in written)))


if __name__ == '__main__':
    main()
