/*
 * Wraps a scanned code in an MaAntiFakeResult when the helper classifies it as a QR code, and
 * returns null otherwise.
 */
package com.taobao.ma.qr.parser;

import com.taobao.ma.analyze.helper.MaAnalyzeHelper;
import com.taobao.ma.common.result.MaResult;
import com.taobao.ma.common.result.MaType;
import com.taobao.ma.common.result.MaWapperResult;
import com.taobao.ma.parser.MaParSer;
import com.taobao.ma.qr.common.result.MaAntiFakeResult;

public class MaQrParSer extends MaParSer{

	@Override
	public MaResult decode(MaWapperResult mwr) {
		MaType maType=MaAnalyzeHelper.getMaType(mwr);
		// Anything isQrCode rejects gives null; accepted codes are not decoded further, the raw
		// strCode is wrapped with a fixed label.
		if(!MaAnalyzeHelper.isQrCode(mwr.type, maType)){
			return null;
		}
		
		//doDecode
		return new MaAntiFakeResult(maType,mwr.strCode,"TBAntiFakeCode");
	}

}
