/*
 * Shows the images of the shared App.myParkingSpace in a three-column grid with drag support, and
 * lets the user add photos from the camera or gallery. Tapping add checks permissions and opens
 * the EasyImage chooser. onActivityResult passes the result back to EasyImage, and a picked file
 * goes through onPhotoReturned to uploadToTheServer. The upload resizes the file, posts it as
 * multipart, appends the returned Image to App.myParkingSpace and rebuilds the grid through
 * updateUI, which reads that same shared object.
 */
package com.obsaza.activity.parkingspace;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.adapter.RecyclerListAdapter;
import com.obsaza.api.ParkingSpacesAPI;
import com.obsaza.helper.SimpleItemTouchHelperCallback;
import com.obsaza.model.APIError;
import com.obsaza.model.Image;
import com.obsaza.model.ParkingSpace;
import com.obsaza.util.Utils;
import com.obsaza.widget.ItemOffsetDecoration;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class GridPhotosActivity extends FragmentActivity implements RecyclerListAdapter.OnDragStartListener {

    private RecyclerListAdapter adapter;
    private RecyclerView mRecyclerView;
    private ItemTouchHelper mItemTouchHelper;
    private TextView mTvTitle, mSave;
    private ImageView mIvBack;
    private Button mBtnAddPhotos;
    /**
     * Request code sent with the camera permission prompt.
     */
    private static int MY_PERMISSIONS_REQUEST_CAMERA = 9;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         setContentView(R.layout.activity_parking_grid_photos);
        mTvTitle = findViewById(R.id.title);
        mIvBack = findViewById(R.id.iv_Back);
        mSave = findViewById(R.id.save);
        mRecyclerView = findViewById(R.id.recycler_view);
        mBtnAddPhotos = findViewById(R.id.btn_AddPhotos);

        // EVENTS
        mIvBack.setOnClickListener(onClickBack);
        mSave.setOnClickListener(onClickSave);
        mBtnAddPhotos.setOnClickListener(onClickAddPhotos);

        // The activity is passed both as context and as the drag listener, so the adapter's items
        // can call back into onDragStarted.
        adapter = new RecyclerListAdapter(this, this);
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        ItemOffsetDecoration itemOffsetDecoration =
                new ItemOffsetDecoration(this, R.dimen.item_offset);

        mRecyclerView.addItemDecoration(itemOffsetDecoration);
        // The callback wraps the adapter, and the helper is kept in a field because onDragStarted
        // must reach it to start a drag by hand.
        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        // Fills the grid once from whatever images the shared parking space already holds.
        updateUI();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super.onBackPressed so the slide-out animation applies to this closing
        // activity.
        overridePendingTransition(R.anim.switch_activity_right_in,R.anim.switch_activity_right_out);
    }

    /**
     * Rebuilds the adapter from scratch; clearing first keeps repeated calls after each upload
     * from duplicating images, and with no parking space the adapter is left as is but still
     * notified.
     */
    public void updateUI() {
        ParkingSpace parkingSpace = App.myParkingSpace;
        if (parkingSpace != null) {
            adapter.clearAll();
            for (Image img : parkingSpace.getImages()) {
                adapter.addItem(img);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }


    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            onBackPressed();
        }
    };

    private View.OnClickListener onClickAddPhotos = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GridPhotosActivity context = GridPhotosActivity.this;
            // If the camera permission is missing, this tap only asks for it and opens nothing, so
            // the user has to tap again once it is granted.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(App.getInstance(), "Permission is not granted", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            } else {
                // Both Utils checks must return true before the chooser opens; otherwise only a
                // toast is shown.
                if (Utils.verifyStoragePermissions(context) && Utils.verifyCameraPermissions(context)) {
                    // The 0 is the type value EasyImage passes back to the callbacks in
                    // onActivityResult.
                    EasyImage.openChooserWithGallery(GridPhotosActivity.this, "Choose image from", 0);
                } else {
                    Toast.makeText(App.getInstance(), "Required Camera and Store Permissions. Please enable on app-permissions", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    private View.OnClickListener onClickSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Save only logs the adapter's list and closes; each photo has already been uploaded
            // when it was picked.
            Log.d("Obsaza", "List " + adapter.getListItems());


            finish();
            overridePendingTransition(R.anim.switch_activity_right_in,R.anim.switch_activity_right_out);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage decides from the request code whether this result is its own and calls the
        // matching callback.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                onPhotoReturned(imageFile);
            }
        });
    }

    private void onPhotoReturned(File photoFile) {
        Log.d("Obsaza", "onPhotoReturned");
        uploadToTheServer(photoFile);
    }


    public void uploadToTheServer(File photoFile) {
        // The file is resized before the request body is built, and it is sent under the form
        // field "image" with the file name "parking.png".
        photoFile = Utils.resizeFile(photoFile);
        MultipartBody.Part multipartImage = MultipartBody.Part.createFormData("image", "parking.png",
                RequestBody.create(MediaType.parse("image/png"), photoFile));
        // Requires App.myParkingSpace to be set; unlike updateUI, there is no null check here.
        int parkingId = App.myParkingSpace.getId();

        // The dialog is indeterminate and cannot be cancelled, so each of the three callbacks
        // dismisses it.
        ProgressDialog loadingDialog = ProgressDialog.show(this, "Uploading image", "Please wait...", true, false);

        ParkingSpacesAPI.uploadImage(parkingId, multipartImage, new ParkingSpacesAPI.VolleyCallback3() {
            @Override
            public void onSuccess(Image image) {
                Log.v("Obsaza", "SUCCESS :)");
                loadingDialog.dismiss();
                // The new image is added to the shared model first, so that updateUI picks it up
                // when it rebuilds the whole grid.
                App.myParkingSpace.addImage(image);
                updateUI();
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                Toast.makeText(App.getInstance(), "Server Failure. Please try again later", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(APIError error) {
                loadingDialog.dismiss();
                // A null error falls back to a generic message, which is shown and also logged to
                // Crashlytics.
                String msg = error != null ? Utils.toString(error.getErrorMessage()) : "Error on Obsaza Server";
                Toast.makeText(App.getInstance(), msg, Toast.LENGTH_LONG).show();

                FirebaseCrashlytics.getInstance().log(msg);
            }
        });
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump step into layout inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
