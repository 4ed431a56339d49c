/*
 * Draws a message's text by hand on a fixed square grid. Known expression strings become scaled
 * images, characters found in a lookup string become glyph bitmaps, and any other character is
 * drawn with Paint text. The two-argument constructor fills the static bitmap arrays once for all
 * instances, and onDraw indexes them, so that constructor must have run before any drawing. Every
 * constructor replaces the static mPaint and FontSize, so all views share the values of the last
 * one created. After drawing, the view resets its own height to fit the rows it drew.
 */
package com.sl.qmess.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sl.qmess.R;
import com.sl.qmess.util.ImageTools;
import com.sl.qmess.util.MyResources;
import com.sl.qmess.util.MySharedPreferences;
import com.sl.qmess.util.StaticFace;

import java.util.Vector;

/**
 * 自定义短信内容控件
 */
public class SmsTextView extends TextView {
	/**
	 * Overwritten by each constructor with the view's text size, then used both as the paint size
	 * and as the width and height of every square grid cell.
	 */
	public static int FontSize = 18;// 默认字体大小
	/**
	 * Only used as the y offset of the first row; it sets no spacing between characters.
	 */
	private static final int FontSpace = 18;// 字体间距
	/**
	 * Shared by all instances, so each new view replaces the paint that existing views draw with.
	 */
	public static Paint mPaint;// 画笔
	/**
	 * Holds one bitmap per entry of StaticFace.AllExp, at the same index.
	 */
	public static Bitmap[] imgsExp;
	/**
	 * Holds one glyph bitmap per character of the lookup string, indexed by that character's
	 * position in it.
	 */
	public static Bitmap[] imgsFont;

	/**
	 * Sets up only the paint and size; it loads no bitmaps, so onDraw depends on an
	 * attribute-based instance having filled the arrays.
	 */
	public SmsTextView(Context context) {
		super(context);
		mPaint = new Paint();
		// The float text size is truncated, so for example 27.6 px becomes 27.
		FontSize = (int) this.getTextSize();
		mPaint.setTextSize(FontSize);
		mPaint.setTextAlign(Paint.Align.LEFT);
	}

	public SmsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		FontSize = (int) this.getTextSize();
		mPaint.setTextSize(FontSize);
		mPaint.setTextAlign(Paint.Align.LEFT);
		
		// Loaded once per process for all views. The i-th entry must match StaticFace.AllExp[i],
		// so drawables from e00 on must be consecutive ids in the same order.
		if(imgsExp==null){
			int expNum = StaticFace.AllExp.length;
			imgsExp = new Bitmap[expNum];
			for(int i=0;i<expNum;i++){
				imgsExp[i] = MyResources.getImage(getContext(), R.drawable.e00+i);
			}
		}
		
		// Loaded once. Entry i is the glyph image for character i of strAllText, so drawables from
		// f000 on must be consecutive ids in the string's order.
		if(imgsFont==null){
			// 可用图片字绘制的文字，顺序与字体图片资源一致
			String strAllText = "\uff01\uff1f\u554a\u7231\u5b89\u516b\u628a\u767d\u767e\u529e\u5305\u4fdd\u5317\u5907\u672c\u5165\u5fc5\u8fb9\u53d8\u4fbf\u8868\u522b\u5e03\u90e8\u624d\u53c2\u5c42\u4ea7\u5e38\u573a\u6210\u7a0b\u6301\u51fa\u9664\u5904\u4f20\u6b64\u6b21\u4ece\u5b58\u6253\u5927\u4ee3\u5355\u5f53\u515a\u5230\u9053\u5f97\u7684\u7b49\u4f4e\u5730\u7b2c\u70b9\u7535\u5b9a\u4e1c\u52a8\u90fd\u65ad\u961f\u5bf9\u591a\u513f\u800c\u4e8c\u53d1\u6cd5\u53cd\u65b9\u653e\u975e\u5206\u98ce\u8be5\u6539\u611f\u5e72\u9ad8\u683c\u4e2a\u7ed9\u6839\u5de5\u516c\u5171\u6784\u5173\u89c2\u7ba1\u5149\u5f52\u56fd\u679c\u8fc7\u8fd8\u884c\u597d\u53f7\u5475\u4f55\u548c\u563f\u5f88\u540e\u5019\u5212\u534e\u5316\u8bdd\u56de\u4f1a\u6d3b\u706b\u6216\u673a\u57fa\u7ea7\u51e0\u5df1\u8ba1\u8bb0\u6280\u52a0\u5bb6\u89c1\u4ef6\u5efa\u53eb\u6559\u63a5\u8282\u7ed3\u89e3\u754c\u4eca\u91d1\u8fdb\u4eac\u7ecf\u7cbe\u4e5d\u5c31\u5c40\u5177\u51b3\u5f00\u770b\u53ef\u7a7a\u5feb\u6765\u8001\u4e86\u79bb\u91cc\u7406\u529b\u7acb\u5229\u4f8b\u8054\u4e24\u6599\u6797\u6d41\u516d\u9f99\u8def\u8bba\u9a6c\u5417\u6bdb\u4e48\u6ca1\u7f8e\u95e8\u4eec\u9762\u6240\u540d\u660e\u547d\u76ee\u90a3\u5357\u96be\u80fd\u4f60\u5e74\u519c\u5973\u6d3e\u54c1\u5e73\u4e03\u671f\u5176\u8d77\u6c14\u5668\u5343\u524d\u5f3a\u5207\u4e14\u4eb2\u6e05\u60c5\u533a\u53d6\u53bb\u6743\u5168\u5374\u7fa4\u7136\u4eba\u8ba4\u4efb\u5bb9\u5982\u5165\u4e09\u8272\u4e0a\u5c11\u8eab\u6df1\u4ec0\u751f\u58f0\u5341\u77f3\u65f6\u4f7f\u59cb\u58eb\u793a\u4e16\u5f0f\u4e8b\u662f\u624b\u53d7\u4e66\u672f\u6570\u6c34\u8bf4\u601d\u65af\u56db\u7b97\u6240\u4ed6\u5b83\u5979\u592a\u7279\u4f11\u5929\u6761\u8c03\u542c\u901a\u540c\u7edf\u5934\u56fe\u56e2\u5b8c\u4e07\u738b\u5f80\u4e3a\u4f4d\u6e29\u6587\u95ee\u6211\u65e0\u4e94\u52a1\u7269\u897f\u4e60\u7ec6\u4e0b\u5148\u73b0\u7ebf\u76f8\u54cd\u60f3\u6d88\u5c0f\u4e9b\u5199\u5fc3\u65b0\u4fe1\u5f62\u578b\u6027\u9700\u9009\u5b66\u538b\u4e25\u7814\u6837\u8981\u4e5f\u4e1a\u4e00\u4ee5\u6613\u610f\u56e0\u97f3\u5f71\u5e94\u7528\u7531\u6709\u53c8\u4e8e\u5143\u5458\u539f\u9662\u8d8a\u5728\u5f20\u957f\u7167\u8005\u8fd9\u7740\u771f\u6b63\u8bc1\u4e4b\u652f\u53ea\u77e5\u76f4\u5236\u4e2d\u79cd\u4f17\u91cd\u4e3b\u4f4f\u88c5\u51c6\u8d44\u5b50\u81ea\u8d70\u7ec4\u6700\u4f5c\u7238\u5988\u59b9\u54e5\u5f1f\u59d0\u7237\u5a18\u82b3\u54c8\u8c01\u59d1\u633a\u65e9\u7b11\u8d56\u5e8a\u518d\u7ee7\u7eed\u603b\u5e9c\u8eb2\u5077\u88ab\u7a9d\u561b\u5462\u7403\u6f02\u4eae\u9999\u751c\u7761\u89c9\u4ea4\u8349\u82b1\u7eff\u53f6\u9875\u5c41\u6562\u6bd4\u7b14\u903c\u563b\u559c\u6b22\u5b69\u7537\u4e73\u623f\u9634\u53e3\u72d7\u72fc\u9b54\u9b3c\u5fcd\u9633\u6708\u65e5\u7ea2\u65cf\u8db3\u84dd\u61d2\u706f\u4f18\u8d28\u62a4\u773c\u955c\u775b\u53f0\u8131\u4e0d\u5427\u5e97\u94fa";
			// The array length comes from this string, and onDraw searches its own copy of the
			// string, so both copies must stay identical or indices will select the wrong glyph.
			int fontNum = strAllText.length();
			imgsFont = new Bitmap[fontNum];
			for(int i=0;i<fontNum;i++){
				imgsFont[i] = MyResources.getImage(getContext(), R.drawable.f000+i);
			}
		}
		
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setAntiAlias(true);
		String content = this.getText().toString();
		// Read on every draw; when false, expressions are detected and drawn as images.
		boolean isNoYuYi = MySharedPreferences.getBoolean("isNoYuYi");
		int PerRowDrawCharNum = 0;
		int drawContentY0 = 0;
		int drawContentX = 0;
		// Stays 0 when nothing requires a height change, and the final check skips 0.
		int height = 0;// 要设置的高度，0表示不设置
		
		if(!isNoYuYi){
			
			// 1-获取所有的表情信息
			Vector<Integer> vecExpIndex = new Vector<Integer>();
			Vector<Bitmap> vecExpImg = new Vector<Bitmap>();
			int n = StaticFace.AllExp.length;
			int index;
			// Results are collected grouped by expression rather than by position, which is why
			// they are sorted in step 3.
			for (int i = 0; i < n; i++) {
				// Every occurrence of the expression is recorded.
				index = content.indexOf(StaticFace.AllExp[i]);

				while (index != -1) {
					vecExpIndex.add(index);
					vecExpImg.add(imgsExp[i]);
					// Searching resumes after the end of the match, so one expression's
					// occurrences never overlap; a 3-char match at 5 resumes at 8.
					index = content.indexOf(StaticFace.AllExp[i], index + StaticFace.AllExp[i].length());
				}
			}
			// 2-初始化每个表情的信息
			int expSize = vecExpIndex.size();
			int[] expIndex = new int[expSize];
			Bitmap[] imgExp = new Bitmap[expSize];
			for (int i = 0; i < expSize; i++) {
				expIndex[i] = vecExpIndex.elementAt(i);
				imgExp[i] = vecExpImg.elementAt(i);
				// Each expression is scaled to a FontSize square so it fills exactly one cell;
				// this scaling is redone on every draw.
				imgExp[i] = ImageTools.zoomBitmap(imgExp[i], FontSize, FontSize);
			}
			// 3-对表情信息按照起始位置进行排序
			for (int i = 0; i < expSize; i++) {
				for (int j = 0; j < expIndex.length - i - 1; j++) {
					if (expIndex[j] > expIndex[j + 1]) {
						// 交换位置
						int temp = expIndex[j];
						expIndex[j] = expIndex[j + 1];
						expIndex[j + 1] = temp;
						// 交换图片
						Bitmap tempImg = imgExp[j];
						imgExp[j] = imgExp[j + 1];
						imgExp[j + 1] = tempImg;
					}
				}
			}
			// 4-解析短信内容
			char[] chars = content.toCharArray();
			int length = chars.length;
			Bitmap[] contentCharImg = new Bitmap[length];
			String strAllText = "\uff01\uff1f\u554a\u7231\u5b89\u516b\u628a\u767d\u767e\u529e\u5305\u4fdd\u5317\u5907\u672c\u5165\u5fc5\u8fb9\u53d8\u4fbf\u8868\u522b\u5e03\u90e8\u624d\u53c2\u5c42\u4ea7\u5e38\u573a\u6210\u7a0b\u6301\u51fa\u9664\u5904\u4f20\u6b64\u6b21\u4ece\u5b58\u6253\u5927\u4ee3\u5355\u5f53\u515a\u5230\u9053\u5f97\u7684\u7b49\u4f4e\u5730\u7b2c\u70b9\u7535\u5b9a\u4e1c\u52a8\u90fd\u65ad\u961f\u5bf9\u591a\u513f\u800c\u4e8c\u53d1\u6cd5\u53cd\u65b9\u653e\u975e\u5206\u98ce\u8be5\u6539\u611f\u5e72\u9ad8\u683c\u4e2a\u7ed9\u6839\u5de5\u516c\u5171\u6784\u5173\u89c2\u7ba1\u5149\u5f52\u56fd\u679c\u8fc7\u8fd8\u884c\u597d\u53f7\u5475\u4f55\u548c\u563f\u5f88\u540e\u5019\u5212\u534e\u5316\u8bdd\u56de\u4f1a\u6d3b\u706b\u6216\u673a\u57fa\u7ea7\u51e0\u5df1\u8ba1\u8bb0\u6280\u52a0\u5bb6\u89c1\u4ef6\u5efa\u53eb\u6559\u63a5\u8282\u7ed3\u89e3\u754c\u4eca\u91d1\u8fdb\u4eac\u7ecf\u7cbe\u4e5d\u5c31\u5c40\u5177\u51b3\u5f00\u770b\u53ef\u7a7a\u5feb\u6765\u8001\u4e86\u79bb\u91cc\u7406\u529b\u7acb\u5229\u4f8b\u8054\u4e24\u6599\u6797\u6d41\u516d\u9f99\u8def\u8bba\u9a6c\u5417\u6bdb\u4e48\u6ca1\u7f8e\u95e8\u4eec\u9762\u6240\u540d\u660e\u547d\u76ee\u90a3\u5357\u96be\u80fd\u4f60\u5e74\u519c\u5973\u6d3e\u54c1\u5e73\u4e03\u671f\u5176\u8d77\u6c14\u5668\u5343\u524d\u5f3a\u5207\u4e14\u4eb2\u6e05\u60c5\u533a\u53d6\u53bb\u6743\u5168\u5374\u7fa4\u7136\u4eba\u8ba4\u4efb\u5bb9\u5982\u5165\u4e09\u8272\u4e0a\u5c11\u8eab\u6df1\u4ec0\u751f\u58f0\u5341\u77f3\u65f6\u4f7f\u59cb\u58eb\u793a\u4e16\u5f0f\u4e8b\u662f\u624b\u53d7\u4e66\u672f\u6570\u6c34\u8bf4\u601d\u65af\u56db\u7b97\u6240\u4ed6\u5b83\u5979\u592a\u7279\u4f11\u5929\u6761\u8c03\u542c\u901a\u540c\u7edf\u5934\u56fe\u56e2\u5b8c\u4e07\u738b\u5f80\u4e3a\u4f4d\u6e29\u6587\u95ee\u6211\u65e0\u4e94\u52a1\u7269\u897f\u4e60\u7ec6\u4e0b\u5148\u73b0\u7ebf\u76f8\u54cd\u60f3\u6d88\u5c0f\u4e9b\u5199\u5fc3\u65b0\u4fe1\u5f62\u578b\u6027\u9700\u9009\u5b66\u538b\u4e25\u7814\u6837\u8981\u4e5f\u4e1a\u4e00\u4ee5\u6613\u610f\u56e0\u97f3\u5f71\u5e94\u7528\u7531\u6709\u53c8\u4e8e\u5143\u5458\u539f\u9662\u8d8a\u5728\u5f20\u957f\u7167\u8005\u8fd9\u7740\u771f\u6b63\u8bc1\u4e4b\u652f\u53ea\u77e5\u76f4\u5236\u4e2d\u79cd\u4f17\u91cd\u4e3b\u4f4f\u88c5\u51c6\u8d44\u5b50\u81ea\u8d70\u7ec4\u6700\u4f5c\u7238\u5988\u59b9\u54e5\u5f1f\u59d0\u7237\u5a18\u82b3\u54c8\u8c01\u59d1\u633a\u65e9\u7b11\u8d56\u5e8a\u518d\u7ee7\u7eed\u603b\u5e9c\u8eb2\u5077\u88ab\u7a9d\u561b\u5462\u7403\u6f02\u4eae\u9999\u751c\u7761\u89c9\u4ea4\u8349\u82b1\u7eff\u53f6\u9875\u5c41\u6562\u6bd4\u7b14\u903c\u563b\u559c\u6b22\u5b69\u7537\u4e73\u623f\u9634\u53e3\u72d7\u72fc\u9b54\u9b3c\u5fcd\u9633\u6708\u65e5\u7ea2\u65cf\u8db3\u84dd\u61d2\u706f\u4f18\u8d28\u62a4\u773c\u955c\u775b\u53f0\u8131\u4e0d\u5427\u5e97\u94fa";
			for (int i = 0; i < length; i++) {
				// The lookup matches a single UTF-16 char, and its position selects the matching
				// imgsFont entry.
				index = strAllText.indexOf(chars[i]);
				if (index != -1) {
					contentCharImg[i] = ImageTools.zoomBitmap(imgsFont[index],
							FontSize, FontSize);
				}
				else{
					// A null entry means the character is drawn as plain text.
					contentCharImg[i] = null;
				}
			}

			// 5-开始绘制(根据表情所在位置，分别按照文本和表情进行绘制)
			PerRowDrawCharNum = (this.getWidth() - FontSize) / FontSize;// 每行显示的字数
			int drawExpNum = 0;
			mPaint.setColor(getResources().getColor(R.color.item_content_color));// 获取短信内容的颜色
			if(length<PerRowDrawCharNum) height = 45;//短信内容较少时候改变短信布局
			// For a single-line TextView the loop runs one full row. Indices past the content are
			// skipped by the contentCharImg.length guards below.
			if((this.getLineCount())==1){
				height = 45;//短信内容较少时候改变短信布局
				length = PerRowDrawCharNum;
			} 
			for (int i = 0; i < length; i++) {
				// Cell number is i - drawExpNum because each expression consumes an extra index.
				// With an expression at 2, 15 cells per row and size 18, the expression goes in
				// cell 2, i jumps to 4, and index 4 lands in cell 3 at x = 10 + 54.
				drawContentY0 = FontSpace + FontSize * ((i - drawExpNum) / PerRowDrawCharNum);
				drawContentX = 10 + FontSize * ((i - drawExpNum) % PerRowDrawCharNum);
				
				if (expSize > 0) {// 有表情
					// Checking drawExpNum first keeps expIndex from being read past its end once
					// every expression has been drawn.
					if (drawExpNum < expSize && i == expIndex[drawExpNum]) {
						// Bitmaps are placed with their top 5 px above the row origin, while text
						// uses FontSize/2 below it as its baseline.
						canvas.drawBitmap(imgExp[drawExpNum], drawContentX,drawContentY0 - 5, mPaint);
						// Together with the loop's own increment, this skips exactly one following
						// char of the text.
						i = i + 1;
						drawExpNum++;
					} else {// 不是表情起始位置
						// Needed because the single-line case can raise length above the number of
						// chars.
						if (i < contentCharImg.length) {
							if(contentCharImg[i]!=null){
								canvas.drawBitmap(contentCharImg[i], drawContentX,drawContentY0 - 5, mPaint);
							}else{
								// With left alignment, x is the left edge of the cell and y is the
								// text baseline.
								canvas.drawText(String.valueOf(chars[i]),
										drawContentX, FontSize/2 + drawContentY0,
										mPaint);
							}
						}
					}
				} else {// 无表情
					if (i < contentCharImg.length) {
						if(contentCharImg[i]!=null){
							canvas.drawBitmap(contentCharImg[i], drawContentX,
									drawContentY0 - 5, mPaint);
						}else{
							canvas.drawText(String.valueOf(chars[i]),
									drawContentX, FontSize/2  + drawContentY0,
									mPaint);
						}
					}
				}
			}
		}else{
			// With the preference set, no expression search is done, and every char maps directly
			// to cell i.
			mPaint.setColor(getResources().getColor(R.color.item_content_color));
			// 4-解析短信内容
			char[] chars = content.toCharArray();
			int length = chars.length;
			Bitmap[] contentCharImg = new Bitmap[length];
			String strAllText = "\uff01\uff1f\u554a\u7231\u5b89\u516b\u628a\u767d\u767e\u529e\u5305\u4fdd\u5317\u5907\u672c\u5165\u5fc5\u8fb9\u53d8\u4fbf\u8868\u522b\u5e03\u90e8\u624d\u53c2\u5c42\u4ea7\u5e38\u573a\u6210\u7a0b\u6301\u51fa\u9664\u5904\u4f20\u6b64\u6b21\u4ece\u5b58\u6253\u5927\u4ee3\u5355\u5f53\u515a\u5230\u9053\u5f97\u7684\u7b49\u4f4e\u5730\u7b2c\u70b9\u7535\u5b9a\u4e1c\u52a8\u90fd\u65ad\u961f\u5bf9\u591a\u513f\u800c\u4e8c\u53d1\u6cd5\u53cd\u65b9\u653e\u975e\u5206\u98ce\u8be5\u6539\u611f\u5e72\u9ad8\u683c\u4e2a\u7ed9\u6839\u5de5\u516c\u5171\u6784\u5173\u89c2\u7ba1\u5149\u5f52\u56fd\u679c\u8fc7\u8fd8\u884c\u597d\u53f7\u5475\u4f55\u548c\u563f\u5f88\u540e\u5019\u5212\u534e\u5316\u8bdd\u56de\u4f1a\u6d3b\u706b\u6216\u673a\u57fa\u7ea7\u51e0\u5df1\u8ba1\u8bb0\u6280\u52a0\u5bb6\u89c1\u4ef6\u5efa\u53eb\u6559\u63a5\u8282\u7ed3\u89e3\u754c\u4eca\u91d1\u8fdb\u4eac\u7ecf\u7cbe\u4e5d\u5c31\u5c40\u5177\u51b3\u5f00\u770b\u53ef\u7a7a\u5feb\u6765\u8001\u4e86\u79bb\u91cc\u7406\u529b\u7acb\u5229\u4f8b\u8054\u4e24\u6599\u6797\u6d41\u516d\u9f99\u8def\u8bba\u9a6c\u5417\u6bdb\u4e48\u6ca1\u7f8e\u95e8\u4eec\u9762\u6240\u540d\u660e\u547d\u76ee\u90a3\u5357\u96be\u80fd\u4f60\u5e74\u519c\u5973\u6d3e\u54c1\u5e73\u4e03\u671f\u5176\u8d77\u6c14\u5668\u5343\u524d\u5f3a\u5207\u4e14\u4eb2\u6e05\u60c5\u533a\u53d6\u53bb\u6743\u5168\u5374\u7fa4\u7136\u4eba\u8ba4\u4efb\u5bb9\u5982\u5165\u4e09\u8272\u4e0a\u5c11\u8eab\u6df1\u4ec0\u751f\u58f0\u5341\u77f3\u65f6\u4f7f\u59cb\u58eb\u793a\u4e16\u5f0f\u4e8b\u662f\u624b\u53d7\u4e66\u672f\u6570\u6c34\u8bf4\u601d\u65af\u56db\u7b97\u6240\u4ed6\u5b83\u5979\u592a\u7279\u4f11\u5929\u6761\u8c03\u542c\u901a\u540c\u7edf\u5934\u56fe\u56e2\u5b8c\u4e07\u738b\u5f80\u4e3a\u4f4d\u6e29\u6587\u95ee\u6211\u65e0\u4e94\u52a1\u7269\u897f\u4e60\u7ec6\u4e0b\u5148\u73b0\u7ebf\u76f8\u54cd\u60f3\u6d88\u5c0f\u4e9b\u5199\u5fc3\u65b0\u4fe1\u5f62\u578b\u6027\u9700\u9009\u5b66\u538b\u4e25\u7814\u6837\u8981\u4e5f\u4e1a\u4e00\u4ee5\u6613\u610f\u56e0\u97f3\u5f71\u5e94\u7528\u7531\u6709\u53c8\u4e8e\u5143\u5458\u539f\u9662\u8d8a\u5728\u5f20\u957f\u7167\u8005\u8fd9\u7740\u771f\u6b63\u8bc1\u4e4b\u652f\u53ea\u77e5\u76f4\u5236\u4e2d\u79cd\u4f17\u91cd\u4e3b\u4f4f\u88c5\u51c6\u8d44\u5b50\u81ea\u8d70\u7ec4\u6700\u4f5c\u7238\u5988\u59b9\u54e5\u5f1f\u59d0\u7237\u5a18\u82b3\u54c8\u8c01\u59d1\u633a\u65e9\u7b11\u8d56\u5e8a\u518d\u7ee7\u7eed\u603b\u5e9c\u8eb2\u5077\u88ab\u7a9d\u561b\u5462\u7403\u6f02\u4eae\u9999\u751c\u7761\u89c9\u4ea4\u8349\u82b1\u7eff\u53f6\u9875\u5c41\u6562\u6bd4\u7b14\u903c\u563b\u559c\u6b22\u5b69\u7537\u4e73\u623f\u9634\u53e3\u72d7\u72fc\u9b54\u9b3c\u5fcd\u9633\u6708\u65e5\u7ea2\u65cf\u8db3\u84dd\u61d2\u706f\u4f18\u8d28\u62a4\u773c\u955c\u775b\u53f0\u8131\u4e0d\u5427\u5e97\u94fa";
			for (int i = 0; i < length; i++) {
				int index = strAllText.indexOf(chars[i]);
				if (index != -1) {
					contentCharImg[i] = ImageTools.zoomBitmap(imgsFont[index],
							FontSize, FontSize);
				}
				else{
					contentCharImg[i] = null;
				}
			}

			// 5-开始绘制
			PerRowDrawCharNum = (this.getWidth() - 2*10)/FontSize + 1;// 每行显示的字数
			// A short message gets the fixed 45 px height; this can still be overwritten at the
			// end.
			if(length<PerRowDrawCharNum) height = 45;//短信内容较少时候改变短信布局
			if((this.getLineCount())==1){
				height = 45;//短信内容较少时候改变短信布局
				// As in the other path, a single line always draws a full row, and the guard below
				// skips the extra indices.
				length = PerRowDrawCharNum;
			} 
			for (int i = 0; i < length; i++) {
				drawContentY0 = FontSpace + FontSize * (i / PerRowDrawCharNum);
				drawContentX = 10 + FontSize * (i % PerRowDrawCharNum);
				
				if (i < contentCharImg.length) {
					if(contentCharImg[i]!=null){
						canvas.drawBitmap(contentCharImg[i], drawContentX,drawContentY0 - 5, mPaint);
					}else{
						// The baseline here sits 3 px lower than in the expression path.
						canvas.drawText(String.valueOf(chars[i]),
								drawContentX, FontSize/2 + drawContentY0+3,
								mPaint);
					}
				}
				
			}
		}
		
		// For multi-line text, the height becomes the last drawn row's origin plus one FontSize.
		// setHeight requests a new layout, so it is called only when the height changes.
		if (this.getLineCount() > 1)
			height = FontSize + drawContentY0;
		// The fixed 45 only survives when getLineCount() is at most 1, because the multi-line case
		// above overwrites it with the last row's position.
		if (height != 0 && height != this.getHeight())
			this.setHeight(height);
	}

}
