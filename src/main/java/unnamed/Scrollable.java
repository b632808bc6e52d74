package unnamed;

/**
 * 可以滚动
 */
public interface Scrollable
{

	/**
	 * 获取可滚动的页数
	 */
	public int getPageCount();
	
	/**
	 * 获取当前滚动到的页
	 */
	public int getPageOffset();
}
