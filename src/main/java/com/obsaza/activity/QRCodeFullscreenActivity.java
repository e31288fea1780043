/*
 * Shows the string passed in the "string_code" extra as a QR code image. It encodes the string
 * into a bitmap with Utils.encodeAsBitmap and sets it on the image view; the back icon closes the
 * screen.
 */
package com.obsaza.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.obsaza.R;
import com.obsaza.util.Utils;

public class QRCodeFullscreenActivity extends Activity
{
    /**
     * Stays "" when the intent has no extras, so an empty string is encoded.
     */
    private String string_code = "";

    private ImageView mImageView;
    private ImageView back;

    private ImageView mIvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_fullscreen);

        mImageView = (ImageView) findViewById(R.id.imageview);
        mIvBack = (ImageView) findViewById(R.id.iv_Back);
        mIvBack.setOnClickListener(onClickBack);

        // Read the code to display as a QR code
        Bundle extras = getIntent().getExtras();
        if(extras !=null) {
            string_code = extras.getString("string_code");
        }

        displayQRCode(string_code);
    }


    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void displayQRCode(String code)
    {
        Bitmap bitmap = null;
        try {
            // The 420 dp size is converted to pixels for the bitmap, for example 840 px at a
            // density of 2.
            int smallerDimension = Utils.dpToPx(this, 420);
            bitmap = Utils.encodeAsBitmap(smallerDimension, code);
            mImageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
