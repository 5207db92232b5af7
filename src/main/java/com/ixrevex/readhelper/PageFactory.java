/*
 * Lays out and draws one page of book text on a Canvas, tracking the page as a window from
 * m_mbBufBegin to m_mbBufEnd within a buffer of length m_mbBufLen that subclasses fill through
 * openBook, pageDown and pageUp. initSetting derives paint sizes and the text area from
 * ReadSettingEntity and resets paging state, and isShowChapterName shrinks that area when a
 * chapter title must sit above the text. nextPage pushes the current start onto pageStack before
 * calling pageDown, and prePage pops it back, so forward and backward turns stay in step.
 * onDrawText paints the background bitmap, then either a book title page or the cached lines with
 * justified spacing, plus header, progress, time and battery.
 */
package com.ixrevex.readhelper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.ixrevex.R;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.utils.DensityUtils;
import com.ixrevex.utils.ImageUtil;
import com.ixrevex.utils.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

public abstract class PageFactory {
	private boolean isFirstChapter; // 是否是第一章
	private boolean isBookPage; // 判断是否处于显示书本首页名字
	/**
	 * Set by reset(true) and by prePage at the start of the first chapter, cleared by nextPage;
	 * the title page is drawn only while both this and isFirstChapter are true.
	 */
	private boolean isShowBookPage; // 是否允许显示首页书本名
	protected static final String AddSpaceString = "        "; // 空格字符串
	public int level;
	/**
	 * Read here only by getlastPageBottomHeight, which treats the remaining entries of m_lines as
	 * empty paragraph-gap lines.
	 */
	protected int wordLineCount;// 当前页的文字行数
	/**
	 * Derived in isShowChapterName as mVisibleHeight / lineHeight.
	 */
	protected int mLineCount; // 每页可以显示的行数
	protected boolean m_islastPage;// 是否是最后一页

	protected int mVisibleWidth; // 可见宽度
	/**
	 * Equals mVisibleHeightTemp, minus the title block on a chapter's first page; onDrawText also
	 * uses it to find where text starts.
	 */
	private int mVisibleHeight; // 可见高度
	/**
	 * Full text-area height from initSetting, kept so mVisibleHeight can be restored on pages
	 * without a title.
	 */
	private int mVisibleHeightTemp; // 可见高度临时保存

	protected int mWidth; // 屏幕宽度
	protected int mHeight; // 屏幕高度
	protected int m_mbBufLen = 0; // 缓冲区长度
	protected int m_mbBufBegin = 0; // 当前页面开始位置
	protected int m_mbBufEnd = 0; // 当前页面结束位置

	protected Paint mPaint;// 画图写字的画笔
	private Paint infoPaint; // 底部、头部信息文字
	private int infoFontPs; // 底部、头部信息字体大小
	private int bookFontSize;// 书名字体大小

	protected Context mContext;// 上下文
	private Bitmap m_book_bg = null;// 背景
	private int sbarHeight = 0; // 状态栏高度

	/**
	 * Cached layout of the current page; onDrawText calls pageDown only when it is empty, so
	 * clearing it forces a fresh layout.
	 */
	protected Vector<String> m_lines = new Vector<String>();// 单页往下收集到的行

	protected boolean m_isfirstPage;// 是否是第一页
	/* ---------------------章节名相关 start-------------------------- */
	private String chapterName; // 章节名
	private String bookName; // 书名
	private int cFontSize = 60; // 标题字号
	private int cSignleWidth; // 标题字的宽度
	private int cSingleCount; // 标题每行文字数
	private String author;
	/* ---------------------章节名相关 end-------------------------- */
	/** 标点符号 */
	private static final char Punctuations[] = {',', '。', '，', '"', '.', ':', '*',
			'/', '!', '<', '>', '“', '”', '-', '?', '？'};
	/** 百分比格式 */
	private DecimalFormat df = new DecimalFormat("##.##");
	/** 用栈保存每一页的起始position*/
	protected Stack<Integer> pageStack = new Stack<Integer>();
	protected int lineHeight = 0;// 行高
	/** 时间格式 */
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.SIMPLIFIED_CHINESE);// 时间格式
	/** 是否第一页全文标题模式*/
	private boolean isFirstPage = true;// 是不是要显示标题
	/** 背景id*/
	private int bgResId = R.drawable.reading_bg_4;
	protected String charsetName;
	public ReadSettingEntity setting;//阅读设置
	private char UTF8_SPACE;

	public PageFactory(Context content, int w, int h,
                       ReadSettingEntity settingEntity, int sbar) {
		mWidth = w;
		mHeight = h;
		mContext = content;
		setting = settingEntity;
		sbarHeight = sbar;

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setStrokeWidth(4f);
		infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		infoPaint.setTextAlign(Paint.Align.LEFT);
		infoFontPs = DensityUtils.sp2px(mContext, 12);
		infoPaint.setTextSize(infoFontPs);// 底部、头部信息字体大小
		bookFontSize = DensityUtils.sp2px(mContext, 32); //书名字体大小
		// Must follow creation of mPaint and infoPaint, because initSetting sets their size and
		// color.
		initSetting();
		byte b[] = new byte[] { (byte) 0xC2, (byte) 0xA0 };
		try {
			UTF8_SPACE = new String(b,"UTF-8").charAt(0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

//	初始化显示设置
	public void initSetting(){
		mPaint.setTextSize(setting.fontSize);
		mPaint.setColor(setting.textColor);
		infoPaint.setColor(setting.infoTextColor);
		// Shifting left by one doubles the side margin, e.g. width 1080 with margin 40 leaves
		// 1000.
		mVisibleWidth = mWidth - (setting.marginWidth << 1);// 每行宽度
		lineHeight = setting.fontSize + setting.verticalSpacing;// 行高
		mVisibleHeightTemp = mHeight - setting.marginBottom- setting.marginTop - sbarHeight;// 高度
		cFontSize = setting.fontSize + 10;// 章节标题字号
//		更换背景
		createBg();
		// Old lines and stacked page starts were measured with the previous font, so they are
		// dropped and the end is pulled back to the begin, making the next draw lay out again from
		// the current page start.
		m_lines.clear();
		pageStack.clear();
		m_mbBufEnd = m_mbBufBegin;
	}

	public void createBg(){
		// The bitmap is reused unless absent or recycled; on OutOfMemoryError it stays null and
		// onDrawText retries creation on its next call.
		if(m_book_bg == null||m_book_bg.isRecycled()){
			try{
				m_book_bg = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				m_book_bg = null;
				System.gc();
				return;
			}
		}
		int bgint;
		if(setting.IsOnNightMode()){
			bgint=R.color.read_bg;//夜间模式
		}else{
			// Any id other than the default drawable is treated as a color resource and probed
			// with getColor; a NotFoundException falls back to the default drawable.
			bgint =  setting.backgroudImage;
			//颜色资源
			if(bgint!=R.drawable.reading_bg_4){
				try{
					mContext.getResources().getColor(bgint);
				} catch(Resources.NotFoundException e){
					bgint=R.drawable.reading_bg_4;
					e.printStackTrace();
				}
			}
		}
		bgResId=bgint;
		if(bgint!=R.drawable.reading_bg_4){
			Canvas canvas = new Canvas(m_book_bg);
			canvas.drawColor(mContext.getResources().getColor(bgint));
		}else{
			Bitmap bg = ImageUtil.getImageFromResource(mContext, bgint, 0, 0);
			if(bg == null){
				return;
			}
			Canvas canvas = new Canvas(m_book_bg);
			// Ceiling division so tiles cover the whole screen, e.g. width 1080 with a 200 px tile
			// gives (1080 + 199) / 200 = 6 columns.
			int wcount = (mWidth + bg.getWidth() - 1) / bg.getWidth();
			int hcount = (mHeight + bg.getHeight() - 1) / bg.getHeight();
			// Tiles taller than 300 px are stretched to the full screen instead of repeated.
			if(bg.getHeight()>300){
				Rect dst = new Rect(0, 0, mWidth, mHeight);
				canvas.drawBitmap(bg, null, dst, null);
			}else{
				for(int i = 0; i < hcount; i++){
					for(int idx = 0; idx < wcount; idx++){
						canvas.drawBitmap(bg, bg.getWidth() * idx, bg.getHeight() * i, null);
					}
				}
			}
			// The decoded tile has been copied into m_book_bg, so it is released here.
			if(bg!=null&&!bg.isRecycled()){
				bg.recycle();
			}
		}
	}

	protected boolean isWhitespace(char c) {
		return Character.isWhitespace(c) || c == UTF8_SPACE;
	}

//	是否显示章节标题，若显示调整每行显示数
	protected void isShowChapterName(){
			// Only at the buffer start with a chapter name does the page reserve room for the
			// title.
			if(m_mbBufBegin <= 0 && !StringUtils.isEmpty(chapterName)){//如果是首页
				isFirstPage = true;// 首页要显示标题
				mPaint.setTextSize(cFontSize);// 改变字体大小
				// The width of one CJK glyph at title size is the per-character width, so
				// cSingleCount is how many title characters fit per row.
				float w = mPaint.measureText("静");
				cSignleWidth = (int) w;
				cSingleCount = mVisibleWidth / (int)w;
				int num = (int) Math.ceil(((double) chapterName.length())
						/ cSingleCount);// 标题行数
				// Each title row takes 1.5 × cFontSize, less one trailing half gap, plus 100; e.g.
				// cFontSize 60 with 2 rows gives 90 × 2 − 30 + 100 = 250.
				int height = (cFontSize + (cFontSize >> 1)) * num - (cFontSize >> 1) + 100;
				mVisibleHeight = mVisibleHeightTemp - height;
				mPaint.setTextSize(setting.fontSize);
			} else {
				isFirstPage = false;
				mVisibleHeight = mVisibleHeightTemp;
			}
		mLineCount = mVisibleHeight / lineHeight; // 可显示的行数

	}
	public void onDrawText(Canvas c) {
		if(m_book_bg==null){
			createBg();
		}
		if (m_book_bg != null)
			c.drawBitmap(m_book_bg, 0, 0, null);
		if (isFirstChapter && isShowBookPage) { // 绘制书名，作者信息
			isBookPage = true;// 正在显示书名页
			mPaint.setTextSize(bookFontSize); //书名字体大小
			mPaint.setTextAlign(Paint.Align.CENTER);
			int authorFontSize = bookFontSize>>1; // 作者字体大小
			// 计算书名行数
			float w = mPaint.measureText("静"); //书名单字宽度
			// Title rows may use 90% of the screen width; e.g. width 1080 with a 96 px glyph
			// allows 972 / 96 = 10 characters per row.
			int count =  mWidth*9/10 / (int) w; //每行最多显示字符数
			int num = (int) Math.ceil(((double) bookName.length()) / count);//书名行数
			// E.g. bookFontSize 96, author size 48 and 2 rows give 144 × 2 + 24 = 312, so the
			// first baseline is (mHeight − 312) / 2 + 48.
			int height  = (bookFontSize+authorFontSize) * num + (authorFontSize>>1); //计算书名位置高度
			int x = mWidth >> 1;
			int y = (mHeight - height) >> 1;
			y += authorFontSize;

			//开始写入书名
			int length = bookName.length(); //书名字符数
			for (int i = 0; i < length; i += count) {
				if (i > 0)
					y += (bookFontSize+authorFontSize);
				if (i + count >= length) {
					c.drawText(bookName.substring(i), x, y,
							mPaint);
				} else {
					c.drawText(bookName.substring(i, i + count),
							x, y, mPaint);
				}
			}
			if(StringUtils.isNotEmpty(author)) {
				mPaint.setTextSize(authorFontSize); //作者名字体
				// The author line sits one bookFontSize below the last title row's baseline.
				c.drawText(author, x , y + bookFontSize, mPaint);
			}
			mPaint.setTextSize(setting.fontSize); //恢复正文字号
			mPaint.setTextAlign(Paint.Align.LEFT);
		} else {
			if (m_lines.size() == 0)
				try {
					m_lines = pageDown();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			if (!m_lines.isEmpty()) {

				if(isFirstPage&&!StringUtils.isEmpty(chapterName)){
					// 绘制章节名称
					mPaint.setTextSize(cFontSize); //设置标题字号
					mPaint.setTextAlign(Paint.Align.CENTER);
					int top = setting.marginTop + sbarHeight + cFontSize + 25;
					int length = chapterName.length();
					for (int i = 0; i < length; i += cSingleCount) {
						if (i > 0)
							top += (cFontSize + (cFontSize >> 1));
						if (cSingleCount  + i >= length) {
							c.drawText(chapterName.substring(i),
									setting.marginWidth + (mVisibleWidth / 2), top, mPaint);
						} else {
							c.drawText(chapterName.substring(i,  cSingleCount + i),
									setting.marginWidth + (mVisibleWidth / 2), top, mPaint);
						}
					}
					mPaint.setTextSize(setting.fontSize); // 恢复正文字号
					mPaint.setTextAlign(Paint.Align.LEFT);
				}
				// This works out to marginTop + sbarHeight + the title block height, i.e. the top
				// of the text area.
				int y = mHeight - mVisibleHeight- setting.marginBottom; // 每行的baseLine,起始高度

				int size = m_lines.size();
				for (int i = 0; i < size; i++) {
					// Empty entries are paragraph gaps: they only advance y by getEmptyLineHeight
					// and draw nothing.
					if (m_lines.get(i).length() == 0) {
						y += setting.getEmptyLineHeight();
					} else {
						// The first line moves down by just the font size so its baseline sits one
						// glyph height below the top; later lines step by lineHeight.
						if (i == 0) {
							y += setting.fontSize;
						}
						else
							y += lineHeight;
						// 绘制格式转换
						String line = m_lines.get(i);
						int lineLength = line.length(); // 每行文字长度
						float[] widths = new float[lineLength];
						mPaint.getTextWidths(line, widths);
						// Justification applies only when the line fails the character-class regex
						// and its width exceeds the visible width minus its last glyph, i.e. it
						// nearly fills the row; shorter lines such as paragraph ends are drawn as
						// they are.
						if (!line.matches("[a-zA-Z0-9 ,.'-?:()]+") && !(mPaint.measureText(line) <= (mVisibleWidth - widths[lineLength - 1]))){
							int spacenum = 0; //英文数字等字符数
							float spaceWidth = 0.0f; //字符宽度
							// The last character is left out of the count, so only those before
							// it add their natural width to spaceWidth.
							for (int j = 0; j < lineLength - 1; j++) {
								// Whitespace, ASCII letters and digits and the listed punctuation
								// keep their natural width; only the other characters are spread
								// out.
								if (isNotChinese(line.charAt(j))) {
									spacenum++;
									spaceWidth += widths[j];
								}
							}
							float lastWordAddWidth = 0.0f;
							//行尾是句号时，其宽度减半
							if (line.charAt(lineLength - 1) == '。') {
								widths[lineLength - 1] = widths[lineLength - 1]/2.0f;
								lastWordAddWidth = ((-widths[lineLength - 1])/5.0f)*2.0f;
							}
							// Remaining width is shared evenly among the spread characters before
							// the last, e.g. (1000 − 40 − 60) / (21 − 1 − 3) ≈ 52.9 for 1000 px, a
							// 40 px last glyph and 3 natural characters worth 60 px in a
							// 21-character line.
							float wordWidth = (mVisibleWidth - widths[lineLength - 1]
									- spaceWidth+lastWordAddWidth)
									/ (lineLength - 1 - spacenum);
							//绘制文字
							float offWidth = 0.0f;
							for (int j = 0; j < lineLength; j++) {
								if (j == lineLength - 1) {// 最后一个字一个字放
									//判断最后一个字是否为英文或数字
									if (getCharType(line.charAt(j))) {
										c.drawText(line, j, j + 1, setting.marginWidth + offWidth, y,
												mPaint);
									} else {
										c.drawText(line, j, j + 1,
												mWidth - setting.marginWidth - widths[j],
												y, mPaint);
									}
								} else {
									c.drawText(line, j, j + 1, setting.marginWidth + offWidth, y,
											mPaint);
									if (isNotChinese(line.charAt(j))) {
										spacenum--;
										offWidth += widths[j];
									} else {
										offWidth += wordWidth;
									}
								}
							}
						} else { //普通文字
							c.drawText(line, setting.marginWidth, y, mPaint);
						}

					}
				}
				//显示页尾信息
				float fPercent = nprogress();
				String strPercent = df.format(fPercent * 100) + "%";
				// The fixed width of "999.9%" reserves a slot so the percentage does not shift as
				// its digits change.
				int nPercentWidth = (int) infoPaint.measureText("999.9%") + 1;
				String timeStr = sdf.format(new Date());
				c.drawText(timeStr, setting.marginWidth, mHeight - 10, infoPaint);
				c.drawText(strPercent, mWidth - nPercentWidth - setting.marginWidth, mHeight - 10, infoPaint);
				//显示页眉 书名 章节名
				int mVisibleWidthHalf = mVisibleWidth>>1;
				if(!StringUtils.isEmpty(chapterName)){
					// Header: chapter name right-aligned and book name left-aligned, each cut to
					// half the visible width.
					String text = subString(chapterName,mVisibleWidthHalf,infoPaint);
					c.drawText(text, mWidth -setting.marginWidth -infoPaint.measureText(text), setting.topInfoMarginTop+sbarHeight, infoPaint);
				}
				if(!StringUtils.isEmpty(bookName)){//显示书名，页眉
					String text = "《"+bookName+"》";
					text = subString(text,mVisibleWidthHalf,infoPaint);
					c.drawText(text, setting.marginWidth, setting.topInfoMarginTop+sbarHeight, infoPaint);
				}
				//显示电量和当前时间
				infoPaint.setStyle(Paint.Style.STROKE);
				int timeWidth = (int) infoPaint.measureText(timeStr)+5; //时间显示宽度
				// A positive batteryDisplay prints the level as text; otherwise an outline, a fill
				// proportional to level and a small terminal are drawn.
				if(setting.batteryDisplay>0){
					c.drawText("电量:"+Integer.toString(level)+"%", timeWidth+20, mHeight - 10, infoPaint);
				}else{
				int batteryWidth =  (infoFontPs<<3)/5; //电池宽
				int batteryHeight = (infoFontPs<<2)/5; //电池高
				timeWidth = setting.marginWidth+timeWidth+infoFontPs;
				c.drawRect(timeWidth, mHeight - 10 - batteryHeight, timeWidth + batteryWidth, mHeight - 10, infoPaint);
				infoPaint.setStyle(Paint.Style.FILL);
				// The fill spans (batteryWidth − 4) × level / 100, e.g. infoFontPs 36 gives
				// batteryWidth 57 and at level 50 a fill of 26.5 px.
				c.drawRect(timeWidth+2, mHeight - 8 - batteryHeight, timeWidth + 2 + (batteryWidth-4) * level * 1F / 100F, mHeight - 12, infoPaint);
				c.drawRect(timeWidth + batteryWidth, mHeight - (batteryHeight*3>>2)-10, timeWidth + batteryWidth +  (infoFontPs<<1)/11, mHeight - (batteryHeight>>2)-10, infoPaint);
				}
			}
		}
	}

	/**
	 * 得到 以UNICODE方式存储的文字，截取一定长度，尾部加上省略号显示。
	 * @param src 字符串源
	 * @param maxWidth 最大宽度
	 * @param pp 画笔
	 */
	private static String subString(String src,int maxWidth,Paint pp ){

		int singleWidth = (int)pp.measureText("静");
		int end = (int) pp.measureText("...");
		// Truncation counts characters, not measured width: e.g. maxWidth 500, "..." 30 px and a
		// 36 px glyph keep 13 characters plus "...".
		int count = (maxWidth - end) / singleWidth;
		return src.length() > count?src.substring(0, count)+"...":src;

	}

	protected boolean isNotChinese(char parachar) {
		return isWhitespace(parachar) || getCharType(parachar) || containPunctuation(parachar);
	}


	protected static boolean getCharType(char c) {
		return ((c >= '0') && (c <= '9')) ||
				((c >= 'a') && (c <= 'z')) ||
				((c >= 'A') && (c <= 'Z'));
	}

	public void prePage() throws IOException {
		if (m_mbBufBegin <= 0) {
			m_mbBufBegin = 0;
			m_isfirstPage = true;
			// Going back at the buffer start of the first chapter re-enables the title page, so
			// the next draw shows it.
			if(isFirstChapter && !isShowBookPage) {
				isBookPage = false;
				isShowBookPage = true;
				m_mbBufEnd = 0;
			}
			return;
		} else {
			m_isfirstPage = false;
		}
		m_lines.clear();
		// With an empty stack, for example after setProgress or initSetting, pageUp is called to
		// move back before pageDown lays out the page.
		if (pageStack.isEmpty()) {
			pageUp();
			m_lines = pageDown();
		} else {
			// The popped start becomes both begin and end so pageDown lays out forward from it.
			m_mbBufEnd = pageStack.pop();
			m_mbBufBegin = m_mbBufEnd;
			m_lines = pageDown();
		}
	}

	public void preChapter() throws IOException {
		pageStack.clear();
		// Starts at the buffer end and steps back one page; if that page still ends before the
		// buffer length, nextPage advances once more.
		setBeginPos(m_mbBufLen);
		prePage();
		if (m_mbBufEnd < m_mbBufLen) {
			nextPage();
		}
	}

	public static boolean containPunctuation(char c) {
		boolean res = false;
		for (char p : Punctuations) {
			if (c == p) {
				res = true;
				break;
			}
		}
		return res;
	}


	public void nextPage() throws IOException {
		// The title page is shown only until the first forward turn.
		isShowBookPage = false; //首页不再显示书名
		if (m_mbBufEnd >= m_mbBufLen) {
			m_islastPage = true;
			return;
		} else {
			m_islastPage = false;
		}
		m_lines.clear();
		// The start of the page being left is pushed before moving, so prePage can return to it.
		pageStack.push(m_mbBufBegin);
		m_mbBufBegin = m_mbBufEnd;
		// 读取后面的文字
		m_lines = pageDown();
	}

	public void setProgress(int progress) {
		// E.g. length 20000 at 37 percent gives 7400; begin and end coincide so the next draw lays
		// out from there.
		m_mbBufBegin = m_mbBufLen * progress / 100;
		m_mbBufEnd = m_mbBufBegin;
	}

	public void setProgress(float progress) {
		m_mbBufBegin = (int) (m_mbBufLen * progress / 100);
		m_mbBufEnd = m_mbBufBegin;
	}
	/** 返回当前阅读的位置进度 */
	public float nprogress() {
		// Returns 1 once the page end reaches the buffer length, which also covers an empty buffer
		// without dividing; otherwise begin / length, e.g. 7400 / 20000 = 0.37.
		return m_mbBufEnd >= m_mbBufLen ? 1 : (float) ((m_mbBufBegin * 1.0 / m_mbBufLen));
	}

//	返回整数百分比
	public int getProgress(){
		// Truncates, so 0.379 becomes 37.
		return (int) (nprogress()*100);
	}
	/**
	 * 初始化相关参数。
	 */
	public void reset(boolean isInit) {
		m_mbBufEnd = 0;
		m_mbBufBegin = 0;
		m_lines.clear();
		m_isfirstPage = true;
		// Only an initial reset within the first chapter brings up the title page.
		if(isFirstChapter && isInit) {
			//进入时显示书名信息
			isShowBookPage = true;
			isBookPage = true;
		}
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}
	public void setBookName(String bookName){
		this.bookName = bookName;
	}

	public int getBeginPostion() {
		return m_mbBufBegin;
	}

	/**
	 * 设置当前页面开始结束的位置
	 * @param pos
	 */
	public void setBeginPos(int pos) {
		m_mbBufEnd = pos;
		m_mbBufBegin = pos;
	}

	public boolean isFirstPage(){
		return m_isfirstPage;
	}

	public boolean isLastPage(){
		return m_islastPage;
	}

	protected String getCharsetName() {
		return charsetName;
	}

	public abstract void openBook(String strFilePath) throws IOException;

	protected abstract Vector<String> pageDown() throws UnsupportedEncodingException ;

	protected abstract Vector<String> pageUp() throws UnsupportedEncodingException;

	public void setSbarHeight(int sbarHeight) {
		this.sbarHeight = sbarHeight;
	}

	public int getBg() {
		return bgResId;
	}

	public int getlastPageBottomHeight(){
		// E.g. 12 cached lines with 10 text lines, 20 px gaps and 50 px lineHeight give
		// spaceHeight 40 and lineCount 10 + 1 = 11; with mLineCount 15 the result is marginTop +
		// 500 + 40, otherwise 0.
		int spaceLine = m_lines.size()-wordLineCount;// 打印一页后剩余行数
		int spaceHeight = setting.getEmptyLineHeight()*spaceLine;// 段间距高度
		int lineCount = wordLineCount+(int)Math.ceil(spaceHeight*1.0/lineHeight);//计算段间距占用的行数
		Log.i("pagefactory", spaceLine+"|"+wordLineCount+"|"+lineCount+"|"+mLineCount);
		if(mLineCount>lineCount){
			int cHeight = wordLineCount*lineHeight;
			return setting.marginTop+cHeight+spaceHeight;
		}
		return 0;
	}

	public void setFirstChapter(boolean isFirstChapter) {
		this.isFirstChapter = isFirstChapter;
	}
	public boolean isBookPage() {
		return isBookPage;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
	/** 清理背景Bitmap内存
	 * */
	public void recycleBitmap(){
		if(m_book_bg!=null&&!m_book_bg.isRecycled()){
			m_book_bg.recycle();
		}
		// Nulled so the next onDrawText or createBg builds a new bitmap.
		m_book_bg=null;
	}

}
