/*
 * Builds the store's page URL from the store ID saved in preferences, encodes it as a QR code and
 * shows it in the screen's image view, or shows a toast when no store ID is stored.
 */
package com.teldelix.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.teldelix.R;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.EncodingHandler;
import com.teldelix.util.SharedPreferencesUtil;

public class ActQRCode extends BaseActivity {

	private ImageView mQRCodeImage;

	private String storeId; // 店铺ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.layout_qrcode, TypefaceHelper.FONT_NORMAL));
		setToolBar("店铺二维码");
		mQRCodeImage = (ImageView) findViewById(R.id.qrcode_image);

		storeId = SharedPreferencesUtil.getInstance(mContext).getStringValue(
				"storeid");

		// An empty or missing store ID yields empty content, which makes createQrCode take the
		// toast branch instead of encoding.
		String qrUrl = TextUtils.isEmpty(storeId) ? "" : "http://shop.example/ymkclub/ztewd/" + storeId+ ".html";
		createQrCode(qrUrl);
	}

    private void createQrCode(String qrContent){
        try {
            Log.e("qrContent", "======qrUrl："+qrContent);
            if (!TextUtils.isEmpty(qrContent)) {
                Bitmap qrCodeBitmap = EncodingHandler.createQRCode(qrContent, 950);
                // The encoded bitmap is redrawn through a Canvas onto a new bitmap with the same
                // width, height and config, and that copy is displayed.
                Bitmap bitmap = Bitmap.createBitmap(qrCodeBitmap.getWidth(),
                        qrCodeBitmap.getHeight(), qrCodeBitmap.getConfig());    
                Canvas canvas = new Canvas(bitmap);  
                canvas.drawBitmap(qrCodeBitmap, 0, 0, null);
                mQRCodeImage.setImageBitmap(bitmap);                   

            } else {
            	// The toast appends the store ID as stored, which may print as empty or "null".
            	showToast("店铺ID获取失败！" + storeId);
            }
        } catch (WriterException  e1) {
            Log.e("WriterException", "======QRCode："+ e1.getMessage());
        }
    }
	
	

}
