/*
 * Stands in for the Taobao code-scanning SDK's parser base: turns a raw decode into a typed result,
 * or null when the parser does not take it.
 */
package com.taobao.ma.parser;

import com.taobao.ma.common.result.MaResult;
import com.taobao.ma.common.result.MaWapperResult;

public abstract class MaParSer {
	public abstract MaResult decode(MaWapperResult mwr);
}
