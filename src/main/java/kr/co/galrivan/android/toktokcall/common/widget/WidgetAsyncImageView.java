/*
 * ImageView that loads its bitmap from a URL string on a background AsyncTask. Each setImageUrl
 * call clears the current image, cancels an unfinished earlier load, and starts a new
 * AsyncLoadImage. When that task ends, it sets the bitmap on this view and then calls the optional
 * completion handler.
 */
package kr.co.galrivan.android.toktokcall.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import kr.co.galrivan.android.toktokcall.common.util.CommonUtil;

public class WidgetAsyncImageView extends ImageView {

	private AsyncLoadImage loader = null;


	private class AsyncLoadImage extends AsyncTask<String, Void, Bitmap> {

		private CompleteLoadImageHandler mHandler = null;


		public CompleteLoadImageHandler getHandler() {
			return mHandler;
		}


		public void setHandler(CompleteLoadImageHandler handler) {
			this.mHandler = handler;
		}


		@Override
		protected Bitmap doInBackground(String... img) {
			// Only the first argument is used; setImageUrl always passes exactly one.
			return CommonUtil.getFaceImg(img[0]);
		}


		/**
		 * Runs on the UI thread. AsyncTask skips it for a cancelled task, so a superseded load
		 * cannot overwrite a newer image. The handler receives the bitmap even when it is null.
		 */
		protected void onPostExecute(Bitmap img) {
			WidgetAsyncImageView.this.setImageBitmap(img);
			if (this.mHandler!=null) {
				this.mHandler.completeLoadImage(img);
			}
		}
	}


	public WidgetAsyncImageView(Context context) {
		super(context);
	}


	public WidgetAsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public WidgetAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public void setImageUrl(String imageUrl) {
		this.setImageUrl(imageUrl, null);
	}


	public void setImageUrl(String imgUrl, CompleteLoadImageHandler handler) {

		//먼저 전의 이미지를 비운다.
		this.setImageBitmap(null);

		//혹시.. 실행이 끝나지 않았다면 취소해버린다.
		if (this.loader != null && 
			this.loader.getStatus()!=AsyncTask.Status.FINISHED) {

			// cancel(true) may interrupt the worker thread; that task's handler is then never
			// called.
			this.loader.cancel(true);
		}

		//다시 시작!
		this.loader = new AsyncLoadImage();
		this.loader.setHandler(handler);
		// Each call builds a fresh task because an AsyncTask instance can execute only once; a
		// second execute throws IllegalStateException.
		this.loader.execute(imgUrl);
	}

	public interface CompleteLoadImageHandler {
		public void completeLoadImage(Bitmap img);
	}
}
