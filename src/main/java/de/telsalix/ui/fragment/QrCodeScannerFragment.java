package de.telsalix.ui.fragment;

import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

import de.telsalix.R;
import de.telsalix.ui.activity.MainActivity;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.io.IOException;

/**
 * Shows the back camera's preview and decodes every preview frame as a QR code. The first text
 * found goes to MainActivity.processQrCodeData, which opens what it names. MainActivity shows this
 * screen only once the CAMERA permission is granted.
 */
public class QrCodeScannerFragment extends BaseFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = QrCodeScannerFragment.class.getSimpleName();

    private final QRCodeReader mReader = new QRCodeReader();
    private SurfaceHolder mSurfaceHolder;
    private boolean mHasSurface = false;
    private Camera mCamera;
    private int mPreviewWidth;
    private int mPreviewHeight;

    public static QrCodeScannerFragment newInstance() {
        QrCodeScannerFragment fragment = new QrCodeScannerFragment();
        Bundle args = new Bundle();
        args.putInt(ARGS_TITLE_RES_ID, R.string.menu_scanner);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qr_code_scanner, container, false);
        SurfaceView surfaceView = view.findViewById(R.id.fragment_qr_code_scanner_preview);
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-Scanner", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            // The camera is missing or used by another app: the screen stays empty.
            Log.e(TAG, "cannot open the camera", e);
        }
        // The preview needs a surface: if it is not there yet, surfaceCreated starts it.
        if (mHasSurface) {
            startPreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        mHasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        mHasSurface = false;
    }

    private void startPreview() {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            Log.e(TAG, "cannot show the camera preview", e);
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(parameters);
        }
        // The preview frames come in the default NV21 format, whose first width * height bytes
        // are the luminance the decoder reads.
        Camera.Size previewSize = parameters.getPreviewSize();
        mPreviewWidth = previewSize.width;
        mPreviewHeight = previewSize.height;
        // The back camera's sensor is mounted at 90 degrees to the natural (portrait) orientation.
        int rotation = requireActivity().getWindowManager().getDefaultDisplay().getRotation();
        mCamera.setDisplayOrientation((90 - rotation * 90 + 360) % 360);
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewWidth, mPreviewHeight,
                0, 0, mPreviewWidth, mPreviewHeight, false);
        String text;
        try {
            text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // No QR code in this frame: wait for the next one.
            return;
        }
        // Only the first code counts: no more frames are decoded on this screen.
        camera.setPreviewCallback(null);
        ((MainActivity) requireActivity()).processQrCodeData(text);
    }
}
