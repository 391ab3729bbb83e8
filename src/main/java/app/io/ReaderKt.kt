package app.io

import java.io.BufferedReader

/**
 * 一个序列，它返回当前此reader中可用的行，并以“\n”，“\r”或“\r\n”结尾。
 *
 * 到序列结尾，do/reader不会关闭！
 * 序列构造函数应在读取此序列内容之前/时提供打开/关闭reader的方式。
 * 只能对此序列进行一次迭代
 */
fun BufferedReader.lineSequence(): Sequence<String> = LineSequence(this).constrainOnce()
