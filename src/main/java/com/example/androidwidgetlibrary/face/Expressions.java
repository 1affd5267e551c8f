/*
 * Holds two pairs of parallel tables. In each pair, the drawable array and the name array line up
 * index by index, so the name at index i labels the image at index i of the same set. Both sets
 * have 23 entries.
 */
package com.example.androidwidgetlibrary.face;

import com.example.androidwidgetlibrary.R;

/**
 * 两套表情。第一套（默认）的图为 a0、a1…，第二套（经典）为 b0、b1…；
 * 名称与图一一对应，形如 "/微笑 "（末尾的空格是结束标记），发送前按名称换成 "a序号" 或 "b序号"。
 */
public class Expressions {

	/**
	 * Images of the first set; an image's position in this array is the number used in its "a"
	 * code.
	 */
	public static int[] expressionImgs1 = new int[] {
			R.drawable.a0, R.drawable.a1, R.drawable.a2, R.drawable.a3, R.drawable.a4, R.drawable.a5,
			R.drawable.a6, R.drawable.a7, R.drawable.a8, R.drawable.a9, R.drawable.a10, R.drawable.a11,
			R.drawable.a12, R.drawable.a13, R.drawable.a14, R.drawable.a15, R.drawable.a16, R.drawable.a17,
			R.drawable.a18, R.drawable.a19, R.drawable.a20, R.drawable.a21, R.drawable.a22 };

	/**
	 * Names for expressionImgs1, in the same order; adding an image means adding its name at the
	 * same index, keeping the trailing space.
	 */
	public static String[] expressionImgNames1 = new String[] {
			"/呵呵 ", "/嘻嘻 ", "/哈哈 ", "/可爱 ", "/可怜 ", "/挖鼻屎 ", "/吃惊 ", "/羞羞 ",
			"/挤眼 ", "/晕 ", "/鄙视 ", "/爱你 ", "/泪 ", "/思考 ", "/亲亲 ", "/生病 ",
			"/太开心 ", "/懒得理你 ", "/右哼哼 ", "/左哼哼 ", "/嘘 ", "/衰 ", "/委屈 " };

	/**
	 * Images of the second set, indexed the same way as expressionImgNames2.
	 */
	public static int[] expressionImgs2 = new int[] {
			R.drawable.b0, R.drawable.b1, R.drawable.b2, R.drawable.b3, R.drawable.b4, R.drawable.b5,
			R.drawable.b6, R.drawable.b7, R.drawable.b8, R.drawable.b9, R.drawable.b10, R.drawable.b11,
			R.drawable.b12, R.drawable.b13, R.drawable.b14, R.drawable.b15, R.drawable.b16, R.drawable.b17,
			R.drawable.b18, R.drawable.b19, R.drawable.b20, R.drawable.b21, R.drawable.b22 };

	public static String[] expressionImgNames2 = new String[] {
			"/微笑 ", "/撇嘴 ", "/色 ", "/发呆 ", "/得意 ", "/流泪 ", "/害羞 ", "/闭嘴 ",
			"/睡 ", "/大哭 ", "/尴尬 ", "/发怒 ", "/调皮 ", "/呲牙 ", "/惊讶 ", "/难过 ",
			"/酷 ", "/冷汗 ", "/抓狂 ", "/吐 ", "/偷笑 ", "/愉快 ", "/白眼 " };
}
