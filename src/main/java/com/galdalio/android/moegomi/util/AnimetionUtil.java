package com.galdalio.android.moegomi.util;

import android.view.View;
import android.view.animation.ScaleAnimation;

/**
 * Short scale animations for button feedback. All of them end at normal size and last 200 ms.
 */
public class AnimetionUtil {

	/**ボタン押したときのアニメーション
	 * @param view 対象のビュー
	 * @return 縮小から元に戻るアニメーション
	 */
	public static ScaleAnimation getAnimetionPush(View view){
		float fromX = 0.9f;
		float toX = 1.0f;
		float fromY = 0.9f;
		float toY = 1.0f;
		// Integer division happens before the float conversion, so a width of 101 gives a pivot of
		// 50. A view that is not laid out yet has size 0, so the pivot is its top-left corner.
		float pivotX = view.getWidth() / 2; //アニメーションの中心
		float pivotY = view.getHeight() / 2; //アニメーションの中心
		ScaleAnimation scaleAnim = new ScaleAnimation(fromX, toX, fromY, toY, pivotX, pivotY);

		scaleAnim.setDuration(200); //ミリ秒
		// The view does not keep the end state, but the end scale is 1.0, so nothing visible
		// changes.
		scaleAnim.setFillAfter(false);
		
		return scaleAnim;
	}
	
	/**ポップアニメーション
	 * @param view 対象のビュー
	 * @return 拡大から元に戻るアニメーション
	 */
	public static ScaleAnimation getAnimetionPop(View view){
		// Starts 10% larger than normal and shrinks back to normal size.
		float fromX = 1.1f;
		float toX = 1.0f;
		float fromY = 1.1f;
		float toY = 1.0f;
		float pivotX = view.getWidth() / 2; //アニメーションの中心
		float pivotY = view.getHeight() / 2; //アニメーションの中心
		ScaleAnimation scaleAnim = new ScaleAnimation(fromX, toX, fromY, toY, pivotX, pivotY);

		scaleAnim.setDuration(200); //ミリ秒
		scaleAnim.setFillAfter(false);
		
		return scaleAnim;
	}
	
	/**開始倍率を指定したポップアニメーション
	 * @param view 対象のビュー
	 * @param fromX 開始時の横倍率
	 * @param fromY 開始時の縦倍率
	 * @return 指定倍率から元に戻るアニメーション
	 */
	public static ScaleAnimation getAnimetionPop(View view, float fromX, float fromY){
		// The caller chooses the start scale; the animation always returns to 1.0.
		float toX = 1.0f;
		float toY = 1.0f;
		float pivotX = view.getWidth() / 2; //アニメーションの中心
		float pivotY = view.getHeight() / 2; //アニメーションの中心
		ScaleAnimation scaleAnim = new ScaleAnimation(fromX, toX, fromY, toY, pivotX, pivotY);

		scaleAnim.setDuration(200); //ミリ秒
		scaleAnim.setFillAfter(false);
		
		return scaleAnim;
	}
	
}
