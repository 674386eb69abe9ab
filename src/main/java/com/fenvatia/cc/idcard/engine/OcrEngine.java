/*
 * Wraps a NativeOcr instance for card recognition: callers pass preview frames, rectangles and
 * byte buffers, and native calls fill the buffers and return status codes or handles. Engine and
 * image handles live in one-element long arrays that native calls write through, with cached long
 * copies beside them, and closeOCR and freeImage zero both after releasing. Strings sent to native
 * code are encoded as GBK. Apart from closeOCR, freeImage, saveImgJpg and DupImage, which skip the
 * native call when mOcr is null, methods call mOcr without a check.
 */
package com.fenvatia.cc.idcard.engine;

import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;

import com.ym.idcard.reg.NativeOcr;
import com.fenvatia.android.other.StringUtil;

import java.io.UnsupportedEncodingException;

public class OcrEngine{

	/**
	 * One-element arrays act as out-parameters: a native call writes a handle into slot 0, while
	 * the m_p fields hold plain handle values passed by value.
	 */
	protected long[] m_ppEngine = null;
	protected long[] m_ppImage= null;
	protected long[] m_ppField = null;
	protected long   m_pEngine = 0;
	protected long   m_pImage = 0;
	protected long   m_pField = 0;
	protected long   m_pCurField = 0;
	protected NativeOcr mOcr = null;
	
	public OcrEngine(Handler handler)
	{
		m_ppEngine = new long[1];
		m_ppImage = new long[1];
		mOcr = new NativeOcr(handler);
	}
	
	/**
	 * Makes no native call; it only drops the Java references and sets the cached handles to 0.
	 */
	@Override
	public void finalize()
	{
		m_ppEngine = null;
		m_ppImage = null;
		m_ppField = null;

		mOcr = null;
				
		m_pEngine = 0;			
		m_pImage = 0;
		m_pField = 0;
	}

    /************************************************************
     * 关闭OCR引擎
     ************************************************************/
	public void closeOCR()
	{
		if (null == m_ppEngine || null == mOcr)
		{
			return;
		}
		// Zeroing both the slot and the cached copy afterwards means later calls pass 0 instead of
		// the closed handle.
		mOcr.closeOCR(m_ppEngine);
		
		m_ppEngine[0] = 0L;
		m_pEngine = 0;
	
    }

    /************************************************************
     * 释放图片内存
     ************************************************************/
	public void freeImage()
	{
		if (null == mOcr)
		{
			return;
		}
		// Uses the cached engine handle; the image slot and cached image handle are then zeroed so
		// the freed handle is not passed again.
		mOcr.freeImage(m_pEngine, m_ppImage);
		
		m_ppImage[0] = 0L;
		m_pImage = 0;
	}
	

    /************************************************************
     * 如果扫描出文字图像已经存在，保存文字图像
     ************************************************************/
	public void saveImgJpg(long image ,String fileName)
	{
		if(mOcr != null)
		{
			// The appended '0' reserves one byte at the end of the GBK bytes, since '0' encodes as
			// one byte, and the next steps overwrite it with 0 to terminate the name. Example:
			// "a.jpg" becomes "a.jpg0", six bytes, whose last byte is set to 0.
			StringBuffer sb = new StringBuffer(fileName);
			
			sb.append('0');
			byte[] nameBytes = null;
			try {
				nameBytes = sb.toString().getBytes("gbk");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			nameBytes[nameBytes.length-1] = 0;
			mOcr.SaveImage(image,nameBytes);
		}
	}
	/**
	 * Same name encoding as above, but saves the image behind the cached m_pImage handle.
	 */
	public void saveImgJpg(String fileName)
	{
		if(mOcr != null)
		{
			StringBuffer sb = new StringBuffer(fileName);
			
			sb.append('0');
			byte[] nameBytes = null;
			try {
				nameBytes = sb.toString().getBytes("gbk");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			nameBytes[nameBytes.length-1] = 0;
			mOcr.SaveImage(this.m_pImage,nameBytes);
		}
	}

    /************************************************************
     * 载入YUV图片
     ************************************************************/
    public int RecYuvImg(byte[] preview, int w, int h,	Rect r, byte[] result, String sPrivate, String sPublic) {
        // Rect is flattened in left, top, right, bottom order, and both keys are converted to GBK
        // bytes.
        int[] rect = {r.left, r.top, r.right, r.bottom};

        byte[] priKey = StringUtil.convertUnicodeToGbk(sPrivate);
        byte[] pubKey = StringUtil.convertUnicodeToGbk(sPublic);

        return mOcr.RecYuvImg(preview, w, h, rect, result, priKey, pubKey);
    }
    public int RecYuvImg(byte[] preview, int w, int h,	Rect r, byte[] result) {        
        int[] rect = {r.left, r.top, r.right, r.bottom};

        return mOcr.RecYuvImg(preview, w, h, rect, result);
    }
    
    
    /*
     * 获取卡号
     */
    public String GetCardNum()
    {
        // The native call is told the buffer holds 32 bytes; all 32 are decoded with the default
        // charset, so the string is not cut at a zero byte.
        byte[] result = new byte[32];
        mOcr.GetCardNum(result, 32);
        return new String(result);
    }
    
    
    /*
     * 获取当前操作的卡片图像线程
     */
    public long GetTrnImageThread()
    {
        return mOcr.GetTrnImageThread();
    }
    
    
    /*
     * 卡片剪切区域线程
     */
    public int GetCardNumRectThread(int[] dst)
    {
        return mOcr.GetCardNumRectThread(dst);
    }
    
    
    /*
     * 获取卡片字符坐标信息
     */
    public int GetCharInfoThread(int[] CharInfo){
    	// The array length is passed as its capacity, so the caller sizes the buffer.
    	return mOcr.GetCharInfoThread(CharInfo, CharInfo.length);
    }

    
    /*
     * 获取银行卡识别字符
     */
    public int GetResult(byte[] result)
    {
        int len = result.length;
        
        // get the number of card
        return mOcr.GetResult(result, len);
    }
    
    
    /*
     * 获取银行卡头文件信息
     */
    public int GetCardBinInfo(byte[] result){
        int len = result.length;
        
        // Passes the engine handle with the buffer and its length, and logs the returned id before
        // returning it.
        int id = mOcr.GetCardBinInfo(m_pEngine, result, len);
        Log.d("tag", "--x-bin-------->>"+id);
        return id;
    }
    
    
    /*
     * 取卡片标识头，即返回第一个有效CardEngData的位置
     */
    public long GetHeadInfo(int[] CardEngData){
    	return mOcr.GetHeadInfo(CardEngData);
    }
    
    /****
     *  复制一张图
     */
    public long DupImage(long pImage,int[] rt){
    	// Returns -1 instead of a handle when no NativeOcr is set.
    	if(mOcr==null){
    		return -1;
    	}
    	
    	return mOcr.DupImage(pImage, rt);
    }
    
    /**
     * 获取授权码
     */
    public String getLicense(){
    	// All 1024 bytes are decoded as GBK; if GBK were unsupported, the exception text would be
    	// returned in place of the license.
    	byte[] bytes = new byte[1024];
    	mOcr.LicenseStr(bytes);
		 String text;
		 try {
			text = new String(bytes,"gbk");
		} catch (UnsupportedEncodingException e) {
			text = e.toString();
			e.printStackTrace();
		}
    	return text;
    }
    
    public void clearAll(int val) {
    	mOcr.ClearAll(val);
    	return ;
    }
}
