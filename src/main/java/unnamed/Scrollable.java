package unnamed;

/**
 * 可以滚动
 */
public interface Scrollable
{

	/**
	 * 获取当前索引
	 */
	public int getIndex();
	
	/**
	 * 获取总的选项数目
	 */
	public int getCount();
}
