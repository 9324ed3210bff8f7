/*
 * The camera lifecycle follows the preview surface. surfaceCreated opens and starts the camera,
 * surfaceDestroyed stops and releases it, and onPreviewFrame tries each frame until a code is
 * read. The scanned text leaves on the bus inherited from BaseActivity, and a camera failure
 * closes the screen.
 */
package cc.dalrara.app.external.zxing;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cc.dalrara.app.event.EventArgs;
import cc.dalrara.app.external.base.BaseActivity;
import cc.dalrara.app.external.utils.MyLogger;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码: 相机预览显示在 SurfaceView 上, 每一帧用 zxing 解码, 成功后发送 Event_ScanResult 并关闭.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private MyLogger log = MyLogger.getLogger("CaptureActivity");
	private final QRCodeReader mReader = new QRCodeReader();
	private Camera mCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		setContentView(preview);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any failure to open or attach the camera, including a busy camera, ends in the catch
			// below, which closes the screen.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (IOException | RuntimeException e) {
			log.e("camera: " + e);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// The callback is cleared before stopping, so no frame reaches onPreviewFrame after
			// release.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Only the luminance plane is read: the first width*height bytes of the frame, covering
		// the whole image with no crop and no horizontal flip.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Clearing the callback first stops later frames from posting a second result before
			// finish takes effect.
			camera.setPreviewCallback(null);
			EventArgs args = new EventArgs();
			args.setEventType(EventArgs.EventType.Event_ScanResult);
			args.setObject(result.getText());
			eventBus.post(args);
			finish();
		} catch (ReaderException e) {
			// 这一帧没有可读的二维码, 等下一帧
		}
	}
}
