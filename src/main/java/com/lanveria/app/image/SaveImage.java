/*
 * Picks an image from the gallery, saves it as a timestamped PNG under AppActivity's image path,
 * records that path in shared preferences and tells Lua where the file is. One picker takes JSON,
 * stores Api and Url and asks for a 300x300 square crop under PHOTO_PICKED_WITH_DATA. The other
 * uses ACTION_PICK on external images with no crop size and PHOTO_PICKED_NO_CROP. onSaveBitmap
 * handles the returned intent for either picker. Success sends Url, the file name and the folder
 * via luaCallEvent; failure calls luaCallEventFail. Unlike the head-image flow, no upload is
 * started.
 */
package com.lanveria.app.image;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lanveria.app.common.SDTools;
import com.lanveria.app.common.SharedPreferencesTools;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.cdd.id.R;
import com.lanveria.enginecdd.Game;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveImage {
	public static final int	PHOTO_PICKED_WITH_DATA	= 1001;
	public static final int	PHOTO_PICKED_NO_CROP		= 2001;
	private Game					activity								= null;

	private String					strDicName							= null;
	private String					imageName								= "headIcon03";
	private String					Api											= "";
	/**
	 * Url comes from the JSON request and is echoed back unchanged in the success payload; it
	 * stays empty if never set.
	 */
	private String					Url											= "";
	/**
	 * Static, so all instances share it; onSaveBitmap resets it before each attempt.
	 */
	private static boolean			savesucess						= false;
	private static final int		MAXSIZE								= 384;

	public SaveImage() {

	}

	public SaveImage(Game act, final String strDicName) {
		activity = act;
		this.strDicName = strDicName;
	}

	public void doPickPhotoFromGallery(String json) {
		if (!SDTools.isExternalStorageWriteable()) {
			Toast.makeText(activity, R.string.sdIsExternalStorageWriteable, 2000).show();
			return;
		}
		// A parse error keeps the earlier Api and Url and still opens the picker.
		try {
			JSONObject jsonResult = new JSONObject(json);
			Api = jsonResult.getString("Api");
			Url = jsonResult.getString("Url");
		} catch (JSONException e) {

		}
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300); // Photo size
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(Intent.createChooser(intent, "请选择头像"), PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * Requests no crop size, so the result is handled by the data-Uri path or by the inline
	 * bitmap, whichever the picker returns.
	 */
	public void doPickPhotoFromGallery() {
		if (!SDTools.isExternalStorageWriteable()) {
			Toast.makeText(activity, R.string.sdIsExternalStorageWriteable, 2000).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(Intent.createChooser(intent, "Select Image File"), PHOTO_PICKED_NO_CROP);
	}

	/**
	 * data must not be null, because it is read at once. The inline "data" bitmap is tried first,
	 * then the data Uri.
	 */
	public void onSaveBitmap(Intent data) {
		String imagePath = AppActivity.mActivity.getImagePath();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMddHHmmss");
		imageName = simpleDateFormat.format(new Date());
		savesucess = false;
		Bitmap bm = data.getParcelableExtra("data");
		if (bm != null) {
			savesucess = SDTools.saveBitmap(activity, imagePath, imageName, bm);
			bm.recycle();

			if (savesucess) {
				SharedPreferencesTools.saveLastestImageName2Local(AppActivity.mActivity, imagePath + imageName + ".png");
			}
		} else {
			Uri uri = data.getData();
			if (null != uri) {
				String photoPath = getPath(uri);
				if (null == photoPath) {
					savesucess = false;
				}
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(photoPath, opt);
				// 获取缩放比例
				int size = opt.outHeight > opt.outWidth ? opt.outHeight : opt.outWidth;
				// A 1920x1080 image gives 1920/384 = 5, which the decoder rounds down to 4, so it
				// decodes at 480x270.
				opt.inSampleSize = size / MAXSIZE;
				opt.inJustDecodeBounds = false;
				bm = BitmapFactory.decodeFile(photoPath, opt);
				if (bm != null) {
					savesucess = SDTools.saveBitmap(activity, imagePath, imageName, bm);
					bm.recycle();
					if (savesucess) {
						SharedPreferencesTools.saveLastestImageName2Local(AppActivity.mActivity, imagePath + imageName + ".png");
					}
				}
			}
		}
		System.out.println("savesucess=" + savesucess);
		if (savesucess) {
			final String fullname = imagePath + imageName + ".png";
			// The Runnable reads imageName when it runs, so Name and imgFile both hold
			// "<timestamp>.png", and path is the folder without the file name.
			activity.runOnLuaThread(new Runnable() {

				public void run() {
					TreeMap<String, Object> _para = new TreeMap<String, Object>();
					_para.put("Url", Url);
					_para.put("Name", imageName + ".png");
					_para.put("imgFile", imageName + ".png");
					_para.put("path", imagePath);
					HandlerManager.getHandlerManager().luaCallEvent(strDicName, new JsonUtil(_para).toString());
				}
			});
		} else {
			// Failure uses luaCallEventFail with a null payload, where the head-image flow uses
			// luaCallEvent.
			activity.runOnLuaThread(new Runnable() {

				public void run() {
					HandlerManager.getHandlerManager().luaCallEventFail(strDicName, null);
				}
			});
		}
	}

	private String getPath(Uri uri) {
		// 首先尝试从ContentResolver中读取这个Uri的信息，如果这个Uri是从ContentProvider
		// 中得来的，那么就可以获取到相应的图片和路径
		String photoPath = null;
		if (null != uri) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;
			try {
				ContentResolver cr = activity.getContentResolver();
				cursor = cr.query(uri, filePathColumn, null, null, null);
				if (null == cursor) {
					photoPath = uri.toString();
					photoPath = photoPath.replace("file://", "");
				} else {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					photoPath = cursor.getString(column_index);
				}
			} catch (SecurityException e) {
				// do nothing
			} catch (IllegalArgumentException e) {
				// do nothing
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return photoPath;
	}
}
