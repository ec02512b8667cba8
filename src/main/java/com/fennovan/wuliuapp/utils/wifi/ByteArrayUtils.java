/*
 * Byte-array helpers for building and sending printer data: twoToOne appends an array or a single
 * byte to another array, split cuts a buffer into fixed-size pieces, and stringToByte encodes text
 * as GB2312.
 */
package com.fennovan.wuliuapp.utils.wifi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 普通工具类
 * 
 */
public class ByteArrayUtils {

	/**
	 * 将两个byte数组合并为一个byte数组
	 * 
	 * @Title: twoToOne
	 * @param father
	 * @param son
	 * @return byte[]
	 * 
	 */
	public static byte[] twoToOne(byte[] father, byte[] son) {
		// Both inputs null gives null, and when exactly one is null that same array is returned,
		// not a copy.
		byte[] data = null;
		if (father != null && son != null) {
			data = new byte[father.length + son.length];
			for (int i = 0; i < data.length; i++) {
				if (i < father.length) {
					data[i] = father[i];
				} else {
					// Indexes past father.length map back into son: with father length 3, i=4
					// reads son[1].
					data[i] = son[i - father.length];
				}
			}
		} else if (father == null && son != null) {
			data = son;
		} else if (father != null && son == null) {
			data = father;
		}
		return data;
	}

	public static byte[] twoToOne(byte[] father, byte son) {
		byte[] data = null;
		if (father != null) {
			data = new byte[father.length + 1];
			for (int i = 0; i < data.length - 1; i++) {
				data[i] = father[i];
			}
			data[data.length - 1] = son;
		} else {
			// A null father yields a one-byte array holding only son.
			data = new byte[1];
			data[0] = son;
		}

		return data;
	}

	/**
	 * 对过长的数据进行分拆处理
	 * 
	 * @Title: split
	 * @param data
	 * @param length
	 * @return List<byte[]>
	 * 
	 */
	public static List<byte[]> split(byte[] data, int length) {
		List<byte[]> chunks = new ArrayList<byte[]>();
		// Full pieces come first, then one shorter tail: 2500 bytes with length 1024 gives 1024,
		// 1024 and 452. Empty data gives an empty list, and a length of zero throws
		// ArithmeticException.
		int num = data.length / length;
		int num2 = data.length % length;
		for (int i = 0; i < num; i++) {
			byte[] buffer = new byte[length];

			for (int j = 0; j < length; j++) {
				buffer[j] = data[i * length + j];
			}
			chunks.add(buffer);
		}
		if (num2 != 0) {
			byte[] buffer = new byte[num2];
			for (int k = 0; k < num2; k++) {
				buffer[k] = data[num * length + k];
			}
			chunks.add(buffer);
		}
		return chunks;
	}

	/**
	 * 将字符串转换为byte数组
	 * 
	 * @Title: stringToByte
	 * @param s
	 * @return byte[]
	 * 
	 */
	public static byte[] stringToByte(String s) {
		byte[] s2byte = null;
		try {
			// An unsupported encoding prints the stack trace and returns null.
			s2byte = s.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s2byte;
	}

}
