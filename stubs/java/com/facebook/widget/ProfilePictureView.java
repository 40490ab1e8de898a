// Stand-in for the Facebook SDK's ProfilePictureView (a sign-in service): keeps the profile id and,
// instead of fetching the picture, draws a plain filled circle while an id is set.
package com.facebook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProfilePictureView extends View {

	private static final int DEFAULT_SIZE_DP = 100;

	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String m_profileId;

	public ProfilePictureView(Context context) {
		super(context);
		m_paint.setColor(Color.rgb(59, 89, 152));
	}

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_paint.setColor(Color.rgb(59, 89, 152));
	}

	public String getProfileId() {
		return m_profileId;
	}

	public void setProfileId(String profileId) {
		m_profileId = profileId;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no id nothing is drawn; the SDK shows its blank silhouette picture.
		if (m_profileId == null || m_profileId.isEmpty())
			return;
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, m_paint);
	}
}
