package app.app.core.core.core.util;

import java.util.List;

import app.util.fn.compare.TileFormat;

/**
 * Reads a List or an array through one interface. When a list is set it takes precedence in every
 * method.
 */
public class FileUtils<T> {

	/**
	 * 创建基于List的FileUtils实例
	 * @param list 输入的List
	 * @param <T> 元素类型
	 * @return FileUtils实例
	 */
	public static <T> FileUtils<T> ofList(List<T> list) {
		return new FileUtils<>(list);
	}

	/**
	 * 创建基于数组的FileUtils实例
	 * @param array 输入的数组
	 * @param <T> 元素类型
	 * @return FileUtils实例
	 */
	public static <T> FileUtils<T> ofArray(T[] array) {
		return new FileUtils<>(array);
	}

	public List<T> list;
	public T[] array;

	// 构造函数，接收数组
	public FileUtils(T[] array) {
		this.array = array;
	}

	// 构造函数，接收List
	public FileUtils(List<T> list) {
		this.list = list;
	}

	/**
	 * 获取指定索引的元素
	 * @param index 索引
	 * @return 元素
	 */
	public T get(int index){
		if (isList()) {
			return list.get(index);
		}
		return array[index];
	}

	/**
	 * 查找指定元素的索引
	 * @param object 要查找的元素
	 * @return 索引
	 */
	public int indexOf(T object){
		if (isList()) {
			return list.indexOf(object);
		}
		return TileFormat.indexOf(array, object);
	}

	/**
	 * 获取元素数量
	 * @return 元素数量
	 */
	public int size(){
		if (isList()) {
			return list.size();
		}
		return array.length;
	}

	/**
	 * 判断是否为List
	 * @return 是否为List
	 */
	public boolean isList(){
		// Only the List constructor sets list, so an instance built from an array always reads
		// from array.
		return list != null;
	}

	/**
	 * 判断是否为空
	 * @return 是否为空
	 */
	public boolean isEmpty(){
		if (isList()) {
			return list.isEmpty();
		}
		return array.length == 0;
	}
}
