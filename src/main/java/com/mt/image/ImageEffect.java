/*
 * Applies animated photo effects to a list of equally sized frames, rewriting each Bitmap in
 * place. Most batch methods first read the size of the first frame and prepare any mask images and
 * lookup bytes at that size. Then, for each frame, they copy its pixels to an ARGB int array, run
 * a native pass through the shared JNI object, composite one overlay frame from a packed asset via
 * ProcessFrame or ProcessFrameMid, and write the array back. The overlay index cycles through the
 * asset's frame count, so a short overlay animation repeats across a longer frame list. The static
 * mCurIndex counts finished frames during a run, and the batch methods return true even when an
 * exception was caught and logged.
 */
package com.mt.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.image.gif.JNI;
import com.mt.mtgif.MyPro;
import com.mt.tools.MTDebug;

import java.util.List;

public class ImageEffect {
	/**
	 * Precondition: the list is non-empty and every bitmap matches the first one's size. The masks
	 * are scaled to that size once, and each pixel array is handed to the native pass with those w
	 * and height values. An empty list throws on get(0); the exception is caught and logged, and
	 * true is still returned.
	 */
	public static boolean EffectJingDianLomo(List<Bitmap> m_bitmaplist,
			Context context) {
		try {
			MTDebug.Print("TEMP", "______________-----StyleJingDianLomo");
			mCurIndex = 0;
			long time = System.currentTimeMillis();
			int w = m_bitmaplist.get(0).getWidth();
			int height = m_bitmaplist.get(0).getHeight();
			// Each mask image is decoded, scaled to the frame size, copied to an int array and
			// recycled straight away, so only the int arrays stay alive for the loop.
			Bitmap bitmapMask1 = ImageProcess.LoadAssertsPic(
					"effect/mtxx_lomo4.jpg", context.getAssets());
			bitmapMask1 = ImageProcess.resize(bitmapMask1, w, height, true);
			int[] dataMask1 = ImageProcess.bitmap2IntARGB(bitmapMask1);
			bitmapMask1.recycle();

			MTDebug.Print("TEMP", "_____1");
			Bitmap bitmapFilter = ImageProcess.LoadAssertsPic(
					"effect/mtxx_lomo1_2.jpg", context.getAssets());
			bitmapFilter = ImageProcess.resize(bitmapFilter, w, height, true);
			int[] dataFilter = ImageProcess.bitmap2IntARGB(bitmapFilter);
			bitmapFilter.recycle();

			// The .eb lookup bytes are loaded once and passed unchanged to the native pass for
			// every frame.
			byte[] TransData = MyPro.getBytesFromAssets("effect/effect034.eb", context);
			MTDebug.Print("TEMP", "_____2 TransData=" + TransData.length);
			
			byte[] hlp = MyPro.getBytesFromAssets("effect/lomo.mtbk", context);
	        // Header fields read from the overlay asset: pn is the number of overlay frames the
	        // index cycles through, and pw and ph give each overlay frame's dimensions, from which
	        // ProcessFrame computes its byte count.
	        int pn = MyPro.getIntData(hlp, 33);
	        int pw = MyPro.getIntData(hlp, 37);
	        int ph = MyPro.getIntData(hlp, 41);
	        
	        int pc = 0;
			int[] data;
			for (int n = 0; n < m_bitmaplist.size(); n++)
            {
                data = ImageProcess.bitmap2IntARGB(m_bitmaplist.get(n));
                MTDebug.Print("TEMP", "data="+data.length+" dataMask1="+ dataMask1.length + " dataMask2=" + dataFilter.length
                		+ " w="+w+" height=" + height);
				jni.EffectJingDianLomo(data, dataMask1, dataFilter, TransData,
						w, height);
                // The overlay is composited after the native effect, so it sits on top of the
                // processed pixels.
                ProcessFrame(data, hlp, pc, pw, ph);                	
                // Advances the overlay index cyclically: with pn = 3 the frames get overlay 0, 1,
                // 2, 0, 1, and so on. When pn is 1 the empty branch keeps pc at 0, so every frame
                // gets the same overlay.
                if (pn == 1){
                	
                }else
                if (pc < (pn - 1))
                    pc += 1;
                else
                    pc = 0;		
                
				// Writes the processed array back into the same Bitmap, so the caller's list holds
				// the result; mCurIndex then reports one more finished frame.
				ImageProcess.ChangeBitmapData(m_bitmaplist.get(n), data);
				mCurIndex++;
			}
			System.gc();
			MTDebug.Print("StyleBrightRed time="
					+ (System.currentTimeMillis() - time));

		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return true;
	}

	/**
	 * Same pipeline as EffectJingDianLomo but with two scaled masks plus lookup bytes for the
	 * native pass. EffectWuYa makes the identical native call with the same masks and lookup asset
	 * and differs only in its overlay asset.
	 */
	public static boolean EffectJiuShiGuang(List<Bitmap> m_bitmaplist,
			Context context) {
		try {
			mCurIndex = 0;
			long time = System.currentTimeMillis();
			int w = m_bitmaplist.get(0).getWidth();
			int height = m_bitmaplist.get(0).getHeight();
			Bitmap bitmapMask1 = ImageProcess.LoadAssertsPic(
					"effect/mtxx_lomo5_1.jpg", context.getAssets());
			bitmapMask1 = ImageProcess.resize(bitmapMask1, w, height, true);
			int[] dataMask1 = ImageProcess.bitmap2IntARGB(bitmapMask1);
			bitmapMask1.recycle();
			Bitmap bitmapMask2 = ImageProcess.LoadAssertsPic(
					"effect/mtxx_lomo5_2.jpg", context.getAssets());
			bitmapMask2 = ImageProcess.resize(bitmapMask2, w, height, true);
			int[] dataMask2 = ImageProcess.bitmap2IntARGB(bitmapMask2);
			bitmapMask2.recycle();

			byte[] TransData = MyPro.getBytesFromAssets("effect/effect5.eb", context);

			byte[] hlp = MyPro.getBytesFromAssets("effect/keAi5.mtbk", context);
	        int pn = MyPro.getIntData(hlp, 33);
	        int pw = MyPro.getIntData(hlp, 37);
	        int ph = MyPro.getIntData(hlp, 41);
			int pc = 0;
			int[] data;
			MTDebug.Print("TEMP", "EffectJiuShiGuang ");
			for (int n = 0; n < m_bitmaplist.size(); n++)
			{
                data = ImageProcess.bitmap2IntARGB(m_bitmaplist.get(n));
                MTDebug.Print("TEMP", "data="+data.length+" dataMask1="+ dataMask1.length + " dataMask2=" + dataMask2.length
                		+ " TransData=" + TransData.length + " w="+w+" h=" + height);
				jni.EffectJiuShiGuang(data, dataMask1, dataMask2, TransData, w, height);
                ProcessFrame(data, hlp, pc, pw, ph);                	
                if (pn == 1){
                	
                }else
                if (pc < (pn - 1))
                    pc += 1;
                else
                    pc = 0;				 
				ImageProcess.ChangeBitmapData(m_bitmaplist.get(n), data);
				mCurIndex++;
			}
			System.gc();
			MTDebug.Print("StyleBrightRed time="
					+ (System.currentTimeMillis() - time));

		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return true;
	}
	
	/**
	 * Single native-bridge instance shared by every effect method in the class.
	 */
	private static JNI jni = new JNI();
	/**
	 * Effect codes: each wrapper below selects its native effect by passing one of these values as
	 * kind to EffectProcess.
	 */
	private static final int MT_TABLE_EFFECT = 0;
	private static final int MT_TABLE_EFFECT_JingDianLomo = 1;
	private static final int MT_TABLE_EFFECT_DanYa = 2;
	private static final int MT_TABLE_EFFECT_GuDian = 3;
	private static final int MT_TABLE_EFFECT_RiXi = 4;
	private static final int MT_TABLE_EFFECT_KEAI_FenHongLeYuan = 5;
	private static final int MT_TABLE_EFFECT_KEAI_YouLeChang = 6;
	private static final int MT_TABLE_EFFECT_KEAI_XingFuBaShi = 7;
	private static final int MT_TABLE_EFFECT_KEAI_FenNenXi = 8;
	private static final int MT_TABLE_EFFECT_KEAI_HuanLeShiGuang = 9;
	private static final int MT_TABLE_EFFECT_KEAI_KeAiXing = 10;
	private static final int MT_TABLE_EFFECT_KEAI_LinJiaTu = 11;
	private static final int MT_TABLE_EFFECT_KEAI_QingLiangYiXia = 12;
	private static final int MT_TABLE_EFFECT_GeTeFeng = 13;
	private static final int MT_TABLE_EFFECT_LiuJinSuiYue = 14;
	private static final int MT_TABLE_EFFECT_NuanYangYang = 15;
	private static final int MT_TABLE_EFFECT_LiangHong = 16;
	private static final int MT_TABLE_EFFECT_ChiDouRen = 17;
	private static final int MT_TABLE_EFFECT_WuYa = 18;
	private static final int MT_TABLE_EFFECT_ChuanYue = 19;
	private static final int MT_TABLE_EFFECT_ShuangMianJing = 20;
	

	/**
	 * Progress counter shared by all batch methods: each resets it to 0 at the start and
	 * increments it after writing back a frame, so code reading it sees how many frames of the
	 * current run are done. TVWall, ProcessEffect and GenerateEffect leave it untouched.
	 */
	public static int mCurIndex = 0;

	/**
	 * Overlay frames come from two assets. Indices 0 to 3 are read from the first asset through
	 * ProcessFrame, after its 53-byte lead-in. Higher indices are read from the second asset at
	 * index pc - 4 through ProcessFrameMid, which starts at byte 0. pn, pw and ph are all taken
	 * from the first asset.
	 */
	public static boolean ChiDouRen(List<Bitmap> m_bitmaplist, Context context) {
		try {
			mCurIndex = 0;
			int w = m_bitmaplist.get(0).getWidth();
			int height = m_bitmaplist.get(0).getHeight();

			
			byte[] hlp = MyPro.getBytesFromAssets("effect/chidouren1.mtbk", context);
			byte[] hlp1 = MyPro.getBytesFromAssets("effect/chidouren2.mtbk", context);
	        int pn = MyPro.getIntData(hlp, 33);
	        int pw = MyPro.getIntData(hlp, 37);
	        int ph = MyPro.getIntData(hlp, 41);
			int pc = 0;
			int[] data;
			for (int n1 = 0; n1 < m_bitmaplist.size(); n1++) {
				data = ImageProcess.bitmap2IntARGB(m_bitmaplist.get(n1));
									
				jni.EffectProcess(data, null, w, height, MT_TABLE_EFFECT_ChiDouRen);
				// Example: with pn = 6, frames use overlays 0 to 3 from hlp, then indices 4 and 5
				// map to frames 0 and 1 of hlp1, and then the cycle restarts at 0.
				int max = 4;
				if (pc < max) 
					ProcessFrame(data, hlp, pc, pw, ph);
				else
					ProcessFrameMid(data, hlp1, pc - max, pw, ph);
				
			    if (pn == 1){
	                	
	            }else
	            if (pc < (pn - 1))
	                 pc += 1;
	            else
	                 pc = 0;		
				
				
				ImageProcess.ChangeBitmapData(m_bitmaplist.get(n1), data);
				System.gc();
				mCurIndex++;
			}
			System.gc();
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return true;
	}	
	
	/**
	 * Runs a native effect with no mask and composites an overlay from the asset at strName; the
	 * named wrappers below bind the asset path and kind for each effect.
	 */
	public static boolean EffectZero(List<Bitmap> m_bitmaplist, String strName, Context context, int kind) {
		try {
			MTDebug.Print("MP", "___________________EffectZero");
			MTDebug.memeryUsed("MP",  "EffectZero");
			long time = System.currentTimeMillis();
			mCurIndex = 0;
			int w = m_bitmaplist.get(0).getWidth();
			int height = m_bitmaplist.get(0).getHeight();
			MTDebug.memeryUsed("MP", "EffectZero1");

	
			MTDebug.Print("MP", "path="+strName);
			byte[] hlp = MyPro.getBytesFromAssets(strName, context);
			MTDebug.Print("MP", "len="+hlp.length);
	        int pn = MyPro.getIntData(hlp, 33);
	        int pw = MyPro.getIntData(hlp, 37);
	        int ph = MyPro.getIntData(hlp, 41);
			
			int pc = 0;
			MTDebug.Print("MP", "  pn="+pn + " pw="+pw + " ph=" + ph);
			
	        int[] data;
			MTDebug.memeryUsed("MP", "EffectZero2 num="+m_bitmaplist.size());

			for (int n = 0; n < m_bitmaplist.size(); n++)
			{
                data = ImageProcess.bitmap2IntARGB(m_bitmaplist.get(n));
                
				// kind is forwarded as-is; the wrappers pass the MT_TABLE_EFFECT codes declared
				// above.
				jni.EffectProcess(data, null, w, height, kind);
				ProcessFrame(data, hlp, pc, pw, ph);
				if (pn == 1){
                	
                }else
                if (pc < (pn - 1))
                     pc += 1;
                else
                     pc = 0;		 

				ImageProcess.ChangeBitmapData(m_bitmaplist.get(n), data);
				System.gc();
				mCurIndex++;
			}
			System.gc();
			MTDebug.Print("StyleBrightRed time="
					+ (System.currentTimeMillis() - time));

		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return true;
	}

	/**
	 * Native pass only: no mask, no overlay and no asset reads, so no Context is needed.
	 */
	public static boolean EffectZero(List<Bitmap> m_bitmaplist, int kind) {
		try {
			mCurIndex = 0;
			int w = m_bitmaplist.get(0).getWidth();
			int height = m_bitmaplist.get(0).getHeight();

			int[] data;
			for (int n = 0; n < m_bitmaplist.size(); n++) {
				data = ImageProcess.bitmap2IntARGB(m_bitmaplist.get(n));
				jni.EffectProcess(data, null, w, height, kind);
				ImageProcess.ChangeBitmapData(m_bitmaplist.get(n), data);
				System.gc();
				mCurIndex++;
			}
			System.gc();
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return true;
	}
	
	/**
	 * Like ChiDouRen but with a caller-supplied kind: overlays switch from the first fixed asset
	 * to the second after four indices. strName appears only in a log line.
	 */
	public static boolean EffectZeroBus(List<Bitmap> m_bitmaplist, String strName, Context context, int kind) {
		try {
			MTDebug.Print("MP", "___________________EffectZero");
			MTDebug.memeryUsed("MP",  "EffectZero");
			long time = System.currentTimeMillis();
			mCurIndex = 0;
			int w = m_bitmaplist.get(0).getWidth();
			int height = m_bitmaplist.get(0).getHeight();
			MTDebug.memeryUsed("MP", "EffectZero1");

			MTDebug.Print("MP", "path="+strName);
			byte[] hlpA = MyPro.getBytesFromAssets("effect/keAi3-1.mtbk", context);
			byte[] hlpB = MyPro.getBytesFromAssets("effect/keAi3-2.mtbk", context);
			
			MTDebug.Print("MP", "len="+hlpA.length);
	        int pn = MyPro.getIntData(hlpA, 33);
	        int pw = MyPro.getIntData(hlpA, 37);
	        int ph = MyPro.getIntData(hlpA, 41);
			
			int pc = 0;
			MTDebug.Print("MP", "  pn="+pn + " pw="+pw + " ph=" + ph);
			
	        int[] data;
			MTDebug.memeryUsed("MP", "EffectZero2 num="+m_bitmaplist.size());

			for (int n = 0; n < m_bitmaplist.size(); n++)
			{
                data = ImageProcess.bitmap2IntARGB(m_bitmaplist.get(n));
                
				jni.EffectProcess(data, null, w, height, kind);
				
				// Indices below 4 come from hlpA; from index 4 the count restarts at 0 in hlpB,
				// which ProcessFrameMid reads from byte 0 instead of 53.
				final int max = 4;
				if (pc < max) {
					ProcessFrame(data, hlpA, pc, pw, ph);
				}
				else {
					ProcessFrameMid(data, hlpB, pc - max, pw, ph);
				}
				if (pn == 1){
                	
                }else
                if (pc < (pn - 1))
                     pc += 1;
                else
                     pc = 0;		 

				ImageProcess.ChangeBitmapData(m_bitmaplist.get(n), data);
				System.gc();
				mCurIndex++;
			}
			System.gc();
			MTDebug.Print("StyleBrightRed time="
					+ (System.currentTimeMillis() - time));

		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return true;
	}
		
	
	/**
	 * Loads one mask image named by strName, scales it to the first frame's size and passes it as
	 * the second argument of EffectProcess. DataName names the overlay asset that cycles over the
	 * frames.
	 */
	public static boolean EffectOne(List<Bitmap> m_bitmaplist, String strName, String DataName, Context context, int kind) {
		try {
			MTDebug.Print("TEMP", "________________EffectOne1");
			int w = m_bitmaplist.get(0).getWidth();
			int height = m_bitmaplist.get(0).getHeight();
			mCurIndex = 0;

			Bitmap bitMask = ImageProcess.LoadAssertsPic(strName, context.getAssets());
			bitMask = ImageProcess.resize(bitMask, w, height, true);
			int[] maskdata = ImageProcess.bitmap2IntARGB(bitMask);
			bitMask.recycle();
			MTDebug.Print("TEMP", "________________EffectOne2");

			byte[] hlp = MyPro.getBytesFromAssets(DataName, context);
	        int pn = MyPro.getIntData(hlp, 33);
	        int pw = MyPro.getIntData(hlp, 37);
	        int ph = MyPro.getIntData(hlp, 41);
			int pc = 0;
			int[] data;
			for (int n = 0; n < m_bitmaplist.size(); n++) {
				MTDebug.Print("TEMP", "________________EffectOne"+n + " kind=" + kind);
				data = ImageProcess.bitmap2IntARGB(m_bitmaplist.get(n));
				// The same maskdata array is reused for every frame, so all frames share one mask
				// at the first frame's size.
				jni.EffectProcess(data, maskdata, w, height, kind);
				ProcessFrame(data, hlp, pc, pw, ph);
				if (pn == 1){
                	
                }else
                if (pc < (pn - 1))
                     pc += 1;
                else
                     pc = 0;		 

				ImageProcess.ChangeBitmapData(m_bitmaplist.get(n), data);
				mCurIndex++;
			}
			System.gc();
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return true;
	}

	/**
	 * Each wrapper fixes the overlay asset and effect code. EffectXingFuBaShi goes through
	 * EffectZeroBus, and EffectFenNenXi and EffectLiangHong go through EffectOne, which also loads
	 * a mask image.
	 */
	public static boolean EffectDanYa(List<Bitmap> m_bitmaplist, Context context) {
		return EffectZero(m_bitmaplist, "effect/danYa.mtbk", context, MT_TABLE_EFFECT_DanYa);
	}

	public static boolean EffectGuDian(List<Bitmap> m_bitmaplist, Context context) {
		return EffectZero(m_bitmaplist, "effect/guDian.mtbk", context, MT_TABLE_EFFECT_GuDian);
	}

	public static boolean EffectRiXi(List<Bitmap> m_bitmaplist, Context context) {
		return EffectZero(m_bitmaplist, "effect/riXi.mtbk", context,  MT_TABLE_EFFECT_RiXi);
	}

	public static boolean EffectFenHongLeYuan(List<Bitmap> m_bitmaplist, Context context) {
		return EffectZero(m_bitmaplist, "effect/keAi1.mtbk", context, MT_TABLE_EFFECT_KEAI_FenHongLeYuan);
	}

	public static boolean EffectYouLeChang(List<Bitmap> m_bitmaplist, Context context) {
		return EffectZero(m_bitmaplist, "effect/keAi2.mtbk", context, MT_TABLE_EFFECT_KEAI_YouLeChang);
	}

	public static boolean EffectXingFuBaShi(List<Bitmap> m_bitmaplist, Context context) {
		return EffectZeroBus(m_bitmaplist, "effect/keAi3.mtbk", context, MT_TABLE_EFFECT_KEAI_XingFuBaShi);
	}

	public static boolean EffectFenNenXi(List<Bitmap> m_bitmaplist, Context context) {
		return EffectOne(m_bitmaplist, "effect/mtxx_fnx.png",
				"effect/keAi4.mtbk", context, MT_TABLE_EFFECT_KEAI_FenNenXi);
	}

	public static boolean EffectKeAiXing(List<Bitmap> m_bitmaplist, Context context) {
		return EffectZero(m_bitmaplist, "effect/keAi6.mtbk", context,
				MT_TABLE_EFFECT_KEAI_KeAiXing);
	}

	public static boolean EffectLinJiaTu(List<Bitmap> m_bitmaplist, Context context) {
		return EffectZero(m_bitmaplist, "effect/keAi7.mtbk", context,
				MT_TABLE_EFFECT_KEAI_LinJiaTu);
	}

	public static boolean EffectQingLiangYiXia(List<Bitmap> m_bitmaplist,
			Context context) {
		return EffectZero(m_bitmaplist, "effect/keAi8.mtbk", context,
				MT_TABLE_EFFECT_KEAI_QingLiangYiXia);
	}

	public static boolean EffectGeTeFeng(List<Bitmap> m_bitmaplist,
			Context context) {
		return EffectZero(m_bitmaplist, "effect/geTeFeng.mtbk", context,
				MT_TABLE_EFFECT_GeTeFeng);
	}

	public static boolean EffectLiuJinSuiYue(List<Bitmap> m_bitmaplist,
			Context context) {
		return EffectZero(m_bitmaplist, "effect/liuJinSuiYue.mtbk", context,
				MT_TABLE_EFFECT_LiuJinSuiYue);
	}

	public static boolean EffectLiangHong(List<Bitmap> m_bitmaplist,
			Context context) {
		return EffectOne(m_bitmaplist, "effect/mtxx_lianghong_001.jpg",
				"effect/liangHong.mtbk", context, MT_TABLE_EFFECT_LiangHong);
	}
	
	/**
	 * Two full-frame images are loaded and scaled to the frame size, the first with resize flag
	 * true and the second with false. Both are passed with each frame to the native pass before
	 * the overlay is applied.
	 */
	public static boolean EffectNuanYangYang(List<Bitmap> m_bitmaplist,
			Context context) {
		try {			
			long time = System.currentTimeMillis();
			mCurIndex = 0;
			int w = m_bitmaplist.get(0).getWidth();
			int height = m_bitmaplist.get(0).getHeight();
			Bitmap BlowOut = ImageProcess.LoadAssertsPic("effect/blowout2.jpg", context.getAssets());
			BlowOut = ImageProcess.resize(BlowOut, w, height, true);
			int[] imgBlowOut = ImageProcess.bitmap2IntARGB(BlowOut);
			BlowOut.recycle();
			Bitmap ViT = ImageProcess.LoadAssertsPic("effect/vignette640.jpg", context.getAssets());
			ViT = ImageProcess.resize(ViT, w, height, false);
			int[] imgViT = ImageProcess.bitmap2IntARGB(ViT);
			ViT.recycle();


	        byte[] hlp = MyPro.getBytesFromAssets("effect/nuanYangYang.mtbk", context);
	        int pn = MyPro.getIntData(hlp, 33);
	        int pw = MyPro.getIntData(hlp, 37);
	        int ph = MyPro.getIntData(hlp, 41);
			
			int pc = 0;

			int[] data;
			for (int n1 = 0; n1 < m_bitmaplist.size(); n1++) {
                data = ImageProcess.bitmap2IntARGB(m_bitmaplist.get(n1));
                
				jni.EffectNuanYangYang(data, imgBlowOut, imgViT, w, height);
				ProcessFrame(data, hlp, pc, pw, ph);
				if (pn == 1){
                	
                }else
                if (pc < (pn - 1))
                     pc += 1;
                else
                     pc = 0;	
				
				ImageProcess.ChangeBitmapData(m_bitmaplist.get(n1), data);
				mCurIndex++;
			}
			System.gc();
			MTDebug.Print("StyleBrightRed time="
					+ (System.currentTimeMillis() - time));

		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return true;
	}

	/**
	 * Renders the first overlay frame of the riXi asset onto a pw by ph image filled with -1,
	 * which as an ARGB int is opaque white, and saves it as a PNG under a fixed external-storage
	 * path. The frame count from the header is read and discarded, since only frame 0 is used.
	 * Unlike the batch methods, nothing here catches exceptions.
	 */
	public static boolean GenerateEffect(Context context) {
		byte[] hlp = MyPro.getBytesFromAssets("effect/riXi.mtbk", context);
		MTDebug.Print("TEMP", "______________ProcessEffect len="+hlp.length);
		MyPro.getIntData(hlp, 33);
		int pw = MyPro.getIntData(hlp, 37);
		int ph = MyPro.getIntData(hlp, 41);
		// Four bytes per pixel, so a 100 by 100 overlay needs 40000 bytes starting at byte 53.
		int sz = pw * ph * 4;
		byte[] data = new byte[sz];
		MyPro.arraycopy(hlp, 53, data, 0, sz);
		int count = pw * ph;
		int[] image = new int[count];
		for (int i = 0; i < count; i++)
			image[i] = -1;
		ImageGif.AddFrame(image, data, pw, ph);
		ImageProcess.savePic("/sdcard/TEST/effectG.png", ImageProcess.intARGB2Bimap(image, pw, ph), 2);
		return true;
	}

	/**
	 * Copies overlay frame frameInd out of trillionData and lets ImageGif.AddFrame combine it into
	 * image. If copying or compositing throws, the error is logged and true is still returned, so
	 * callers carry on with the next frame.
	 */
	public static boolean ProcessFrame(int[] image, byte[] trillionData, int frameInd, int pw, int ph)
    {
        int sz = pw * ph * 4;
        // frame data starts at byte 53; each frame takes sz + 12 bytes
        int pc = 53 + (sz + 12) * frameInd;

        try {
            byte[] data = new byte[sz];
            MyPro.arraycopy(trillionData, pc, data, 0, sz);
            ImageGif.AddFrame(image, data, pw, ph);
        } catch (Exception ex) {
        	MTDebug.PrintError(ex);
        }
        return true;
    }

	
	/**
	 * Same as ProcessFrame except frames start at byte 0, so frame k begins at (sz + 12) * k; used
	 * for the second overlay asset in the split-overlay effects.
	 */
	public static boolean ProcessFrameMid(int[] image, byte[] trillionData, int frameInd, int pw, int ph){
		 int sz = pw * ph * 4;
		 int pc = (sz + 12) * frameInd;

         try {
             byte[] data = new byte[sz];
             MyPro.arraycopy(trillionData, pc, data, 0, sz);
             ImageGif.AddFrame(image, data, pw, ph);
         } catch (Exception ex) {
        	 MTDebug.PrintError(ex);
         }
         return true;
	}
	
	/**
	 * Draws overlay frames straight onto the bitmaps with a Canvas instead of compositing through
	 * ImageGif. With kind 1 the first overlay frame becomes a Bitmap and is drawn at the origin of
	 * every bitmap. Otherwise each bitmap gets its own frame, cycling through pn frames, and each
	 * such frame is also saved as a PNG named by its cycle index. False is returned only when the
	 * kind-1 frame Bitmap cannot be built.
	 */
	public static boolean ProcessEffect(List<Bitmap> image, String name,
			Context context, int kind) {
		try {
	        byte[] hlp = MyPro.getBytesFromAssets(name, context);
			MTDebug.Print("TEMP", "______________ProcessEffect len="+hlp.length);
	        int pn = MyPro.getIntData(hlp, 33);
	        int pw = MyPro.getIntData(hlp, 37);
	        int ph = MyPro.getIntData(hlp, 41);
	        // ph1 is the first byte of frame data and is only logged.
	        int ph1 = hlp[53];
	        MTDebug.Print("TEMP", "pn="+pn + " pw="+pw + " ph=" + ph + " pc=" + 53 + " hh=" + ph1);
					
            int width = pw;
            int height = ph;

            int bufSize = width * height * 4;
			
			byte[] data;
			if (kind == 1) {
				data = new byte[bufSize];
				MyPro.arraycopy(hlp, 53, data, 0, bufSize);
                MTDebug.Print("TEMP", "data=" + data[0]);

				Bitmap bmpItem = ImageProcess.bytesARGB2BimapNew(data, pw, ph);
				if (bmpItem == null) {
					MTDebug.Print("TEMP", "________bmpItem is null");
					
					return false;
				}
				Bitmap bitmap = image.get(0);
				MTDebug.Print("TEMP", "________bmp w=" + bitmap.getWidth() + " h=" +bitmap.getHeight());
				
				// The resize runs only when width and height both differ from the first bitmap's.
				if (pw != bitmap.getWidth() && ph != bitmap.getHeight()){
					bmpItem = ImageProcess.resize(bmpItem, bitmap.getWidth() , bitmap.getHeight(), true);
				}
              
				for (int n1 = 0 ; n1 < image.size(); n1++) {
					bitmap = image.get(n1);
				
					Canvas canvas = new Canvas(bitmap);
					
					// Drawing with a null Paint blends the overlay over existing pixels by its
					// alpha, so transparent overlay areas leave the photo visible.
					canvas.drawBitmap(bmpItem, 0, 0, null);
				     
				}
				bmpItem.recycle();				
				return true;
	        }
			
			// Non-kind-1 path: one overlay frame per bitmap, starting with the first frame after
			// the 53-byte lead-in.
			int pc = 53;
			int n2 = 0;
			// The read offset grows by one frame plus 12 bytes per bitmap, and n2 counts the frames
			// used up to pn before the offset is reset.
			for (int n1 = 0; n1 < image.size(); ) {
				data = new byte[bufSize];
				MyPro.arraycopy(hlp, pc, data, 0, bufSize);
                MTDebug.Print("TEMP", "data=" + data[0]);

				Bitmap bmpItem = ImageProcess.bytesARGB2BimapNew(data, pw, ph);
				ImageProcess.savePic("/sdcard/TEST/effect" +
						n2 + ".png",bmpItem, 2);
				
				Bitmap bitmap = image.get(n1);
				Canvas canvas = new Canvas(bitmap);
				
				canvas.drawBitmap(bmpItem, 0, 0, null);
				bmpItem.recycle();
				// Example: with pn = 2 the offsets run 53, then 53 + bufSize + 12, then back to 53
				// once n2 reaches 2.
				pc += bufSize + 12;
				n1++;
				n2 ++;
				if (n2 == pn) {
					n2 = 0;
					pc = 53;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Allocates a square int buffer whose side is the smaller of width and height, and has the
	 * native decoder fill it from the YUV420SP bytes, passing dy through unchanged. Example: a 640
	 * by 480 input gives a 480 by 480 result of 230400 ints.
	 */
	public static int[] decodeYUV420SPMid(byte[] bits, int width, int height, int dy) {
        MTDebug.Print("TEMP", "decodeYUV420SPMid w=" + width + " h=" + height + " len=" + bits.length + " dy=" + dy);

        int [] pic = null;
        int hlpI = 0;
        if (width > height) {
            hlpI = height;
        } else {
            hlpI = width;
        }
        
       	pic = new int[hlpI * hlpI];
  	
        jni.DecodeYUV420SPMid(pic, hlpI, hlpI, bits, width, height, dy);
        return pic;         
    }
	
	/**
	 * Runs a two-stage native effect on each frame with a Canvas step in between. Stage one
	 * processes the pixels with the .eb lookup bytes and data0, and the result is written into a
	 * scratch bitmap. A fixed sub-rectangle of that bitmap is stretched to the full frame in a
	 * second scratch bitmap, and stage two works on those pixels with the same data0 array before
	 * the overlay is added. Both arrays and both scratch bitmaps are allocated once, reused for
	 * every frame and recycled at the end.
	 */
	public static boolean ChuanYue(List<Bitmap> m_bitmaplist, Context context) {
		try {
			mCurIndex = 0;
			long time = System.currentTimeMillis();
			int w = m_bitmaplist.get(0).getWidth();
			int height = m_bitmaplist.get(0).getHeight();

			 byte[] TransData = MyPro.getBytesFromAssets("effect/mtxx_cy.eb", context);
	         byte[] hlp = MyPro.getBytesFromAssets("effect/shiGuangSuiDao.mtbk", context);
			 int pn = MyPro.getIntData(hlp, 33);
			 int pw = MyPro.getIntData(hlp, 37);
		     int ph = MyPro.getIntData(hlp, 41);
			 int pc = 0;
			 int[] data;
			 MTDebug.Print("TEMP", "Effect  ChuanYue ");
			 int[] data0;
			 
			 Bitmap Frame2 = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888);
			 Bitmap Frame2u = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888);
				
			 data0 = new int[w * height];
			 data = new int[w * height];
			 
			 for (int n = 0; n < m_bitmaplist.size(); n++)
		     {
	             MTDebug.startCount();	             
	             // getPixels fills the reused array directly, so unlike the other effects no new
	             // pixel array is created per frame.
	             m_bitmaplist.get(n).getPixels(data, 0, w, 0, 0, w, height);
			 	 jni.StyleChuanYueP1(data, data0, TransData, w, height);
			 	 ImageProcess.ChangeBitmapData(Frame2u, data);
			 	 
			 	 // Clearing to transparent matters because the null-Paint draw below blends over
			 	 // the previous frame's content wherever the stretched source is not fully opaque.
			 	 Frame2.eraseColor(0);
			 	 
				 Canvas canvas = new Canvas(Frame2);
			     // The source rectangle is given in absolute pixels, so the crop covers the same
			     // region whatever the frame size, and that region is scaled to w by height.
			     canvas.drawBitmap(Frame2u, new Rect(28, 28, 184, 184), new Rect(0, 0, w, height), null);
				 Frame2.getPixels(data, 0, w, 0, 0, w, height);
					
			 	 jni.StyleChuanYueP2(data, data0, w, height);
			 	 MTDebug.stopCount("TEMP", "StyleChuanYue");
			 	 ProcessFrame(data, hlp, pc, pw, ph);
			 	 if (pn == 1){
	               	
	             }else
	             if (pc < (pn - 1))
	                   pc += 1;
	             else
	                   pc = 0;	
					 
				 // data now holds the stage-two result with the overlay on top, and it is written
				 // back to the caller's bitmap before the next frame overwrites the array.
				 ImageProcess.ChangeBitmapData(m_bitmaplist.get(n), data);
				 mCurIndex++;
		     }
			 Frame2u.recycle();
			 Frame2.recycle();
			 System.gc();
			 MTDebug.Print("TEMP", "Total  ChuanYue time="+ (System.currentTimeMillis() - time));

		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return true;
	}
	
	public static boolean EffectWuYa(List<Bitmap> m_bitmaplist, Context context) {
		try {
			mCurIndex = 0;
			long time = System.currentTimeMillis();
			int w = m_bitmaplist.get(0).getWidth();
			int height = m_bitmaplist.get(0).getHeight();
			Bitmap bitmapMask1 = ImageProcess.LoadAssertsPic(
					"effect/mtxx_lomo5_1.jpg", context.getAssets());
			bitmapMask1 = ImageProcess.resize(bitmapMask1, w, height, true);
			int[] dataMask1 = ImageProcess.bitmap2IntARGB(bitmapMask1);
			bitmapMask1.recycle();
			Bitmap bitmapMask2 = ImageProcess.LoadAssertsPic(
					"effect/mtxx_lomo5_2.jpg", context.getAssets());
			bitmapMask2 = ImageProcess.resize(bitmapMask2, w, height, true);
			int[] dataMask2 = ImageProcess.bitmap2IntARGB(bitmapMask2);
			bitmapMask2.recycle();

			byte[] TransData = MyPro.getBytesFromAssets("effect/effect5.eb", context);

			byte[] hlp = MyPro.getBytesFromAssets("effect/keAi10.mtbk", context);
	        int pn = MyPro.getIntData(hlp, 33);
	        int pw = MyPro.getIntData(hlp, 37);
	        int ph = MyPro.getIntData(hlp, 41);
			int pc = 0;
			int[] data;
			MTDebug.Print("TEMP", "EffectJiuShiGuang ");
			for (int n = 0; n < m_bitmaplist.size(); n++)
			{
                data = ImageProcess.bitmap2IntARGB(m_bitmaplist.get(n));
                MTDebug.Print("TEMP", "data="+data.length+" dataMask1="+ dataMask1.length + " dataMask2=" + dataMask2.length
                		+ " TransData=" + TransData.length + " w="+w+" h=" + height);
				jni.EffectJiuShiGuang(data, dataMask1, dataMask2, TransData,
						w, height);
                ProcessFrame(data, hlp, pc, pw, ph);                	
                if (pn == 1){
                	
                }else
                if (pc < (pn - 1))
                     pc += 1;
                else
                     pc = 0;				 
				ImageProcess.ChangeBitmapData(m_bitmaplist.get(n), data);
				mCurIndex++;
			}
			System.gc();
			MTDebug.Print("StyleBrightRed time="
					+ (System.currentTimeMillis() - time));
		} catch (Exception e) {
			MTDebug.PrintError(e);
		}
		return true;
	}
	
	/**
	 * Native-only effects with no assets; each passes its code to EffectZero(List, int).
	 */
	public static boolean ShuangMianJing(List<Bitmap> m_bitmaplist) {
		return EffectZero(m_bitmaplist, MT_TABLE_EFFECT_ShuangMianJing);
	}
	
	private static final int MT_TABLE_EFFECT_FangDaJing = 21;
	
	public static boolean FangDaJing(List<Bitmap> m_bitmaplist) {
		return EffectZero(m_bitmaplist, MT_TABLE_EFFECT_FangDaJing);
	}

	private static final int MT_TABLE_EFFECT_ShuiBoWen = 22;
	public static boolean ShuiBoWen(List<Bitmap> m_bitmaplist) {
		return EffectZero(m_bitmaplist, MT_TABLE_EFFECT_ShuiBoWen);
	}

	private static final int MT_TABLE_EFFECT_MoSha = 23;

	public static boolean MoSha(List<Bitmap> m_bitmaplist) {
		return EffectZero(m_bitmaplist, MT_TABLE_EFFECT_MoSha);
	}
	
	private static final int MT_TABLE_EFFECT_JiYa = 24;
	
	public static boolean JiYa(List<Bitmap> m_bitmaplist) {
		return EffectZero(m_bitmaplist, MT_TABLE_EFFECT_JiYa);
	}
	
	private static final int MT_TABLE_EFFECT_DianShiQiang = 25;
			
	/**
	 * Tiles each bitmap with four half-size copies of itself, one per quadrant. Example: a 200 by
	 * 100 frame is scaled to 100 by 50 and drawn at (0,0), (100,0), (0,50) and (100,50). The
	 * scaled copy is a separate bitmap, so drawing into the original does not change the pixels
	 * being copied. No native code, Context or mCurIndex is involved.
	 */
	public static boolean TVWall(List<Bitmap> m_bitmaplist){
		for (int i = 0 ; i < m_bitmaplist.size(); i++){
			  Bitmap d = ImageProcess.scale(m_bitmaplist.get(i), 0.5f, false);
			  Canvas canvas = new Canvas(m_bitmaplist.get(i));			
			  int x = m_bitmaplist.get(i).getWidth()/2;
			  int y = m_bitmaplist.get(i).getHeight()/2;
			  // The first draw lands on the top-left quadrant of the original, which is safe
			  // because d was already taken from the unmodified image.
			  canvas.drawBitmap(d, 0, 0, null);	
			  canvas.drawBitmap(d, x, 0, null);
			  canvas.drawBitmap(d, 0, y, null);
			  canvas.drawBitmap(d, x, y, null);

		}
		return true;
	}

}
