/*
 * Result that carries a scanned code plus an optional decode label; the two-argument constructor
 * leaves that label null, so getDecode returns null.
 */
package com.taobao.ma.qr.common.result;

import com.taobao.ma.common.result.MaResult;
import com.taobao.ma.common.result.MaType;

public class MaAntiFakeResult extends MaResult {

	private String decode;
	public  MaAntiFakeResult(MaType type,String code) {
		super(type, code);
	}
	
	public MaAntiFakeResult(MaType type,String code,String code_name) {
		this(type, code);
		decode=code_name;
	}
	
	public String getDecode(){
		return decode;
	}
}
