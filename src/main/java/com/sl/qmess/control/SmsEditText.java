/*
 * Draws the text of this edit field itself as a grid of square cells, FontSize pixels each, in
 * onDraw. Characters found in a fixed character table are drawn as scaled drawable images. Unless
 * the "isNoYuYi" preference is set, each occurrence of a StaticFace.AllExp expression is also
 * drawn as its image in a single cell. Positions and images are rebuilt from the current text on
 * every draw, cells are placed row by row, and a red "|" marks the selection start when the view
 * has focus. The paint and FontSize are static, so the constructor of any instance resets the
 * values that all instances draw with.
 */
package com.sl.qmess.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.sl.qmess.R;
import com.sl.qmess.util.ImageTools;
import com.sl.qmess.util.MyResources;
import com.sl.qmess.util.MySharedPreferences;
import com.sl.qmess.util.StaticFace;

import java.util.Vector;

public class SmsEditText extends EditText {
	/**
	 * Shared by every instance and replaced by each constructor, so all views draw with the paint
	 * of the most recently created one.
	 */
	public static Paint mPaint;
	/**
	 * Cell width and height in pixels for characters, images and expressions alike; each
	 * constructor overwrites it from its own text size, so 18 applies only before any instance
	 * exists.
	 */
	public static int FontSize = 18;	/*文字大小*/
	/*两行文字之间的间距*/
	private final static int FontSpace = 12;
	
	/*
	 * 当系统读取到xml中自定义控件时的构造函数
	 */
	public SmsEditText(final Context context, final AttributeSet attrs) {
    	super(context, attrs);
    	mPaint = new Paint();
    	// Three lines keep the field tall enough to show several rows of cells even when empty.
    	setMinLines(3);
    	// getTextSize returns pixels as a float and the cast truncates, e.g. 24.7 becomes 24.
    	FontSize = (int)getTextSize();
    	mPaint.setTextSize(FontSize);
    }
    
	public SmsEditText(final Context context) {
		super(context);

		setMinLines(3);
		mPaint = new Paint();
		FontSize = (int)getTextSize();
    	mPaint.setTextSize(FontSize);
	}

    @Override
    protected void onDraw(final Canvas canvas) 
    {
    	mPaint.setAntiAlias(true);
    	String content = getText().toString();
    	// Read before drawing; the expression branch later shifts it by the expressions before it
    	// so it matches the merged cell grid.
    	int currIndex = getSelectionStart();
    	
    	/*开启语义：先识别表情词语*/
    	if(!MySharedPreferences.getBoolean("isNoYuYi"))
    	{
    		Vector<Integer> vecExpIndex = new Vector<Integer>();
    		Vector<Bitmap> vecExpImg = new Vector<Bitmap>();
    		// Each expression is searched separately, so results come out grouped by expression
    		// and must be sorted by position below.
    		final int expLength = StaticFace.AllExp.length;
    		//先确定有几个表情，表情从第一个字到最后一个字的位置（第几个）和图片
    		for(int i = 0 ; i < expLength ; i++)
    		{
    			// Every occurrence of each expression is recorded.
    			int index = content.indexOf(StaticFace.AllExp[i]);
    			// The resource id is e00 plus i, so the images must stay in the same order as
    			// StaticFace.AllExp. It is decoded once for all occurrences.
    			final Bitmap img = index == -1 ? null : MyResources.getImage(getContext(), R.drawable.e00+i);
    			// Each search resumes after the end of the previous match, so one expression never
    			// matches twice over the same characters.
    			while (index != -1)
    			{
    				vecExpIndex.add(index);
    				vecExpImg.add(img);
    				index = content.indexOf(StaticFace.AllExp[i], index + StaticFace.AllExp[i].length());
    			}
    		}
    		
    		// Copied into parallel arrays so positions and images can be sorted together; each
    		// entry is scaled to a FontSize square, once per occurrence even when occurrences
    		// share one decoded image.
    		final int expSize = vecExpIndex.size();
    		int[] expIndex = new int[expSize];
    		Bitmap[] imgExp = new Bitmap[expSize];
    		for(int i = 0 ; i < expSize ; i++)
    		{
    			expIndex[i] = vecExpIndex.elementAt(i); //位置
    			imgExp[i] = vecExpImg.elementAt(i); //图像
    			imgExp[i] = ImageTools.zoomBitmap(imgExp[i], FontSize, FontSize);
    		}
    		//从小到大排序表情和图片
    		for(int i = 0 ; i < expSize ; i++)
    		{
    			// Bubble sort by start position that swaps the image along with its position,
    			// keeping each pair together; e.g. positions [5, 2] with images [A, B] become [2,
    			// 5] with [B, A].
    			for(int j = 0 ; j < expIndex.length-i-1 ; j++)
    			{
    				if (expIndex[j] > expIndex[j+1])
    				{
    					int temps = expIndex[j];
    					expIndex[j] = expIndex[j+1];
    					expIndex[j+1] = temps;
    				
    					Bitmap tempImg = imgExp[j];
    					imgExp[j] = imgExp[j+1];
    					imgExp[j+1] = tempImg;
    				}
    			}
    		}
    		//找出普通字符的位置。
    		char[] chars = content.toCharArray();
    		// One slot per character; a null slot means the character is drawn as plain text.
    		int length = chars.length;
    		Bitmap[] contentCharImg = new Bitmap[length];
    		//找出需要用图片绘制的单字和对应的image
    		for(int i = 0 ; i < length ; i++)
    		{
    			// The character's position in this table is added to f000 to pick the drawable, so
    			// the drawables must follow the table's order; characters not in the table give -1
    			// and stay text.
    			int index = "\uff01\uff1f\u554a\u7231\u5b89\u516b\u628a\u767d\u767e\u529e\u5305\u4fdd\u5317\u5907\u672c\u5165\u5fc5\u8fb9\u53d8\u4fbf\u8868\u522b\u5e03\u90e8\u624d\u53c2\u5c42\u4ea7\u5e38\u573a\u6210\u7a0b\u6301\u51fa\u9664\u5904\u4f20\u6b64\u6b21\u4ece\u5b58\u6253\u5927\u4ee3\u5355\u5f53\u515a\u5230\u9053\u5f97\u7684\u7b49\u4f4e\u5730\u7b2c\u70b9\u7535\u5b9a\u4e1c\u52a8\u90fd\u65ad\u961f\u5bf9\u591a\u513f\u800c\u4e8c\u53d1\u6cd5\u53cd\u65b9\u653e\u975e\u5206\u98ce\u8be5\u6539\u611f\u5e72\u9ad8\u683c\u4e2a\u7ed9\u6839\u5de5\u516c\u5171\u6784\u5173\u89c2\u7ba1\u5149\u5f52\u56fd\u679c\u8fc7\u8fd8\u884c\u597d\u53f7\u5475\u4f55\u548c\u563f\u5f88\u540e\u5019\u5212\u534e\u5316\u8bdd\u56de\u4f1a\u6d3b\u706b\u6216\u673a\u57fa\u7ea7\u51e0\u5df1\u8ba1\u8bb0\u6280\u52a0\u5bb6\u89c1\u4ef6\u5efa\u53eb\u6559\u63a5\u8282\u7ed3\u89e3\u754c\u4eca\u91d1\u8fdb\u4eac\u7ecf\u7cbe\u4e5d\u5c31\u5c40\u5177\u51b3\u5f00\u770b\u53ef\u7a7a\u5feb\u6765\u8001\u4e86\u79bb\u91cc\u7406\u529b\u7acb\u5229\u4f8b\u8054\u4e24\u6599\u6797\u6d41\u516d\u9f99\u8def\u8bba\u9a6c\u5417\u6bdb\u4e48\u6ca1\u7f8e\u95e8\u4eec\u9762\u6240\u540d\u660e\u547d\u76ee\u90a3\u5357\u96be\u80fd\u4f60\u5e74\u519c\u5973\u6d3e\u54c1\u5e73\u4e03\u671f\u5176\u8d77\u6c14\u5668\u5343\u524d\u5f3a\u5207\u4e14\u4eb2\u6e05\u60c5\u533a\u53d6\u53bb\u6743\u5168\u5374\u7fa4\u7136\u4eba\u8ba4\u4efb\u5bb9\u5982\u5165\u4e09\u8272\u4e0a\u5c11\u8eab\u6df1\u4ec0\u751f\u58f0\u5341\u77f3\u65f6\u4f7f\u59cb\u58eb\u793a\u4e16\u5f0f\u4e8b\u662f\u624b\u53d7\u4e66\u672f\u6570\u6c34\u8bf4\u601d\u65af\u56db\u7b97\u6240\u4ed6\u5b83\u5979\u592a\u7279\u4f11\u5929\u6761\u8c03\u542c\u901a\u540c\u7edf\u5934\u56fe\u56e2\u5b8c\u4e07\u738b\u5f80\u4e3a\u4f4d\u6e29\u6587\u95ee\u6211\u65e0\u4e94\u52a1\u7269\u897f\u4e60\u7ec6\u4e0b\u5148\u73b0\u7ebf\u76f8\u54cd\u60f3\u6d88\u5c0f\u4e9b\u5199\u5fc3\u65b0\u4fe1\u5f62\u578b\u6027\u9700\u9009\u5b66\u538b\u4e25\u7814\u6837\u8981\u4e5f\u4e1a\u4e00\u4ee5\u6613\u610f\u56e0\u97f3\u5f71\u5e94\u7528\u7531\u6709\u53c8\u4e8e\u5143\u5458\u539f\u9662\u8d8a\u5728\u5f20\u957f\u7167\u8005\u8fd9\u7740\u771f\u6b63\u8bc1\u4e4b\u652f\u53ea\u77e5\u76f4\u5236\u4e2d\u79cd\u4f17\u91cd\u4e3b\u4f4f\u88c5\u51c6\u8d44\u5b50\u81ea\u8d70\u7ec4\u6700\u4f5c\u7238\u5988\u59b9\u54e5\u5f1f\u59d0\u7237\u5a18\u82b3\u54c8\u8c01\u59d1\u633a\u65e9\u7b11\u8d56\u5e8a\u518d\u7ee7\u7eed\u603b\u5e9c\u8eb2\u5077\u88ab\u7a9d\u561b\u5462\u7403\u6f02\u4eae\u9999\u751c\u7761\u89c9\u4ea4\u8349\u82b1\u7eff\u53f6\u9875\u5c41\u6562\u6bd4\u7b14\u903c\u563b\u559c\u6b22\u5b69\u7537\u4e73\u623f\u9634\u53e3\u72d7\u72fc\u9b54\u9b3c\u5fcd\u9633\u6708\u65e5\u7ea2\u65cf\u8db3\u84dd\u61d2\u706f\u4f18\u8d28\u62a4\u773c\u955c\u775b\u53f0\u8131\u4e0d\u5427\u5e97\u94fa".indexOf(chars[i]);
    			if (index != -1)
    			{
    				contentCharImg[i] = MyResources.getImage(getContext(), R.drawable.f000+index);
    				contentCharImg[i] = ImageTools.zoomBitmap(contentCharImg[i], FontSize, FontSize);
    			}
    			else
    			{
    				//普通字符
    				contentCharImg[i] = null;
    			}
    		}
    		
    		// Columns per row are the whole cells left after reserving one cell of width, e.g.
    		// width 480 and FontSize 24 give (480 - 24) / 24 = 19.
    		int PerRowDrawCharNum = (getWidth() - FontSize)/FontSize;
    		// Counts expressions drawn so far; it also indexes the next expression to look for,
    		// which works only because the positions were sorted.
    		int drawExpNum = 0;//已经绘制的表情数
    		mPaint.setColor(getContext().getResources().getColor(R.color.item_content_color));
    		//从0给第length个字符画,每个字符FontSize像素,表情缩放到FontSize*FontSize,边界加10,
    		for(int i = 0 ; i < length ; i++)				
    		{
    			/* 行     列 */
    			int drawContentY0 = FontSize / 2+(i - drawExpNum) / PerRowDrawCharNum * FontSize + FontSpace;
    			// A cell number is i minus the expressions drawn so far, because each expression
    			// start draws one image in one cell and the extra i++ skips the next character.
    			// E.g. with an expression at 3, characters 0 to 2 use cells 0 to 2, the expression
    			// uses cell 3, and character 5 uses cell 5 - 1 = 4. With 19 columns and FontSize
    			// 24, cell 20 lands in row 1 and column 1: y = 12 + 24 + 12 = 48, x = 24 + 10 =
    			// 34.
    			int drawContentX = ((i-drawExpNum)%PerRowDrawCharNum) * FontSize + 10;//每个字FontSize像素，边界10
    				
    			//如果找到表情了
    			if (expSize > 0)
    			{
    				//如果还有表情来画
    				if (drawExpNum < expSize && i == expIndex[drawExpNum])
    				{
    					//画表情
    					canvas.drawBitmap(imgExp[drawExpNum], drawContentX, drawContentY0-5, mPaint);
    					//不画表情的那个字符,drawExpNum++,跳过去
    					i++;drawExpNum++;
    				}
    				else
    				{		
    					//非表情或者已经表情画完 
    					if (contentCharImg[i] != null)
        				{
        					// Reached for any character that is not the start of the next
        					// expression, including every character after the last expression.
        					canvas.drawBitmap(contentCharImg[i], drawContentX, drawContentY0-5, mPaint);
        				}
        				else
        				{
        					// Images are drawn with their top 5 pixels above the cell's y, while
        					// text uses y plus half a cell as its baseline, so both line up in the
        					// same row.
        					canvas.drawText(String.valueOf(chars[i]), drawContentX, FontSize/2+drawContentY0, mPaint);
        				}
    				}
    			}
    			else
    			{//如果没有表情
    				
    				// With no expressions drawExpNum stays 0, so cells map one to one onto
    				// characters.
    				if (contentCharImg[i] != null)
    				{
    					canvas.drawBitmap(contentCharImg[i], drawContentX, drawContentY0-5, mPaint);
    				}
    				else
    				{
    					canvas.drawText(String.valueOf(chars[i]), drawContentX, FontSize/2 + drawContentY0, mPaint);
    				}
    			}
    		}	
    	
    	//绘制光标
    	if(isFocused())
    	{
    		// Only expressions already drawn and starting before the cursor are subtracted. E.g.
    		// with the cursor at 6 and one expression at 2, which covers characters 2 and 3, the
    		// cursor moves to cell 5, the cell of character 6.
    		mPaint.setColor(getContext().getResources().getColor(R.color.red));
    		// Subtracting the drawn expressions before the cursor maps the selection onto the
    		// compressed cell grid.
    		int expBefore = 0;
    		while (expBefore < drawExpNum && expIndex[expBefore] < currIndex) expBefore++;
    		currIndex -= expBefore;
    		// The x offset is 6 rather than 10, placing the bar just left of the cell's character.
    		// The y is the row top plus one cell plus FontSpace, e.g. cell 20 with 19 columns and
    		// FontSize 24 gives x = 24 + 6 = 30 and y = 24 + 24 + 12 = 60.
    		canvas.drawText("|", (currIndex%PerRowDrawCharNum) * FontSize + 6, currIndex/PerRowDrawCharNum * FontSize + FontSize+FontSpace, mPaint);
    	}
    	}
    	else//未开启语义
    	{
    		// Without the expression pass every character takes exactly one cell, and the column
    		// count and text offset differ from the other branch.
    		mPaint.setColor(getContext().getResources().getColor(R.color.item_content_color));
    		char[] chars = content.toCharArray();
    		int length = chars.length;
    		Bitmap[] contentCharImg = new Bitmap[length];
    		//找出需要用图片绘制的单字和对应的image
    		for(int i = 0 ; i < length ; i++)
    		{
    			// Uses the same table and drawable order as the expression branch, so the two must
    			// change together.
    			int index = "\uff01\uff1f\u554a\u7231\u5b89\u516b\u628a\u767d\u767e\u529e\u5305\u4fdd\u5317\u5907\u672c\u5165\u5fc5\u8fb9\u53d8\u4fbf\u8868\u522b\u5e03\u90e8\u624d\u53c2\u5c42\u4ea7\u5e38\u573a\u6210\u7a0b\u6301\u51fa\u9664\u5904\u4f20\u6b64\u6b21\u4ece\u5b58\u6253\u5927\u4ee3\u5355\u5f53\u515a\u5230\u9053\u5f97\u7684\u7b49\u4f4e\u5730\u7b2c\u70b9\u7535\u5b9a\u4e1c\u52a8\u90fd\u65ad\u961f\u5bf9\u591a\u513f\u800c\u4e8c\u53d1\u6cd5\u53cd\u65b9\u653e\u975e\u5206\u98ce\u8be5\u6539\u611f\u5e72\u9ad8\u683c\u4e2a\u7ed9\u6839\u5de5\u516c\u5171\u6784\u5173\u89c2\u7ba1\u5149\u5f52\u56fd\u679c\u8fc7\u8fd8\u884c\u597d\u53f7\u5475\u4f55\u548c\u563f\u5f88\u540e\u5019\u5212\u534e\u5316\u8bdd\u56de\u4f1a\u6d3b\u706b\u6216\u673a\u57fa\u7ea7\u51e0\u5df1\u8ba1\u8bb0\u6280\u52a0\u5bb6\u89c1\u4ef6\u5efa\u53eb\u6559\u63a5\u8282\u7ed3\u89e3\u754c\u4eca\u91d1\u8fdb\u4eac\u7ecf\u7cbe\u4e5d\u5c31\u5c40\u5177\u51b3\u5f00\u770b\u53ef\u7a7a\u5feb\u6765\u8001\u4e86\u79bb\u91cc\u7406\u529b\u7acb\u5229\u4f8b\u8054\u4e24\u6599\u6797\u6d41\u516d\u9f99\u8def\u8bba\u9a6c\u5417\u6bdb\u4e48\u6ca1\u7f8e\u95e8\u4eec\u9762\u6240\u540d\u660e\u547d\u76ee\u90a3\u5357\u96be\u80fd\u4f60\u5e74\u519c\u5973\u6d3e\u54c1\u5e73\u4e03\u671f\u5176\u8d77\u6c14\u5668\u5343\u524d\u5f3a\u5207\u4e14\u4eb2\u6e05\u60c5\u533a\u53d6\u53bb\u6743\u5168\u5374\u7fa4\u7136\u4eba\u8ba4\u4efb\u5bb9\u5982\u5165\u4e09\u8272\u4e0a\u5c11\u8eab\u6df1\u4ec0\u751f\u58f0\u5341\u77f3\u65f6\u4f7f\u59cb\u58eb\u793a\u4e16\u5f0f\u4e8b\u662f\u624b\u53d7\u4e66\u672f\u6570\u6c34\u8bf4\u601d\u65af\u56db\u7b97\u6240\u4ed6\u5b83\u5979\u592a\u7279\u4f11\u5929\u6761\u8c03\u542c\u901a\u540c\u7edf\u5934\u56fe\u56e2\u5b8c\u4e07\u738b\u5f80\u4e3a\u4f4d\u6e29\u6587\u95ee\u6211\u65e0\u4e94\u52a1\u7269\u897f\u4e60\u7ec6\u4e0b\u5148\u73b0\u7ebf\u76f8\u54cd\u60f3\u6d88\u5c0f\u4e9b\u5199\u5fc3\u65b0\u4fe1\u5f62\u578b\u6027\u9700\u9009\u5b66\u538b\u4e25\u7814\u6837\u8981\u4e5f\u4e1a\u4e00\u4ee5\u6613\u610f\u56e0\u97f3\u5f71\u5e94\u7528\u7531\u6709\u53c8\u4e8e\u5143\u5458\u539f\u9662\u8d8a\u5728\u5f20\u957f\u7167\u8005\u8fd9\u7740\u771f\u6b63\u8bc1\u4e4b\u652f\u53ea\u77e5\u76f4\u5236\u4e2d\u79cd\u4f17\u91cd\u4e3b\u4f4f\u88c5\u51c6\u8d44\u5b50\u81ea\u8d70\u7ec4\u6700\u4f5c\u7238\u5988\u59b9\u54e5\u5f1f\u59d0\u7237\u5a18\u82b3\u54c8\u8c01\u59d1\u633a\u65e9\u7b11\u8d56\u5e8a\u518d\u7ee7\u7eed\u603b\u5e9c\u8eb2\u5077\u88ab\u7a9d\u561b\u5462\u7403\u6f02\u4eae\u9999\u751c\u7761\u89c9\u4ea4\u8349\u82b1\u7eff\u53f6\u9875\u5c41\u6562\u6bd4\u7b14\u903c\u563b\u559c\u6b22\u5b69\u7537\u4e73\u623f\u9634\u53e3\u72d7\u72fc\u9b54\u9b3c\u5fcd\u9633\u6708\u65e5\u7ea2\u65cf\u8db3\u84dd\u61d2\u706f\u4f18\u8d28\u62a4\u773c\u955c\u775b\u53f0\u8131\u4e0d\u5427\u5e97\u94fa".indexOf(chars[i]);
    			if (index != -1)
    			{
    				contentCharImg[i] = MyResources.getImage(getContext(), R.drawable.f000+index);
    				contentCharImg[i] = ImageTools.zoomBitmap(contentCharImg[i], FontSize, FontSize);
    			}
    			else
    			{
    				//普通字符
    				contentCharImg[i] = null;
    			}
    		}
    		
    		// Columns here are (width - 20) / FontSize + 1, e.g. width 480 and FontSize 24 give
    		// 460 / 24 + 1 = 20, one more than the other branch gives for the same width.
    		int PerRowDrawCharNum = (getWidth() - 20)/FontSize + 1;
    		//从0给第length个字符画,每个字符FontSize像素,边界加10,
    		for(int i = 0 ; i < length ; i++)				
    		{
    			/* 行     列 */
    			int row = i / PerRowDrawCharNum ;
    			int column = i%PerRowDrawCharNum;
    			// E.g. i = 21 with 20 columns and FontSize 24 gives row 1 and column 1: y = 24 +
    			// 12 + 12 = 48 and x = 24 + 10 = 34.
    			int drawContentY = row * FontSize + FontSize/2 + FontSpace;//每个字FontSize像素
    			int drawContentX = column * FontSize + 10;//每个字FontSize像素，边界10
    			//如果contentCharImg[i]需要用图片绘制
    			if (contentCharImg[i] != null)
    			{
    				canvas.drawBitmap(contentCharImg[i], drawContentX, drawContentY -5, mPaint); 
    			}
    			else
    			{
    				// The baseline sits 3 pixels lower than in the expression branch.
    				canvas.drawText(String.valueOf(chars[i]), drawContentX, FontSize/2 + drawContentY + 3, mPaint);
    			}
    		}
    	/*绘制光标*/
			if(isFocused())
			{
				mPaint.setColor(getContext().getResources().getColor(R.color.red));
				// The raw selection start is used because no cells are merged in this branch, with
				// the same x and y offsets as the expression branch.
				canvas.drawText("|", (currIndex%PerRowDrawCharNum) * FontSize + 6, currIndex/PerRowDrawCharNum * FontSize + FontSize+FontSpace, mPaint);
			}
    	}
    }
}
