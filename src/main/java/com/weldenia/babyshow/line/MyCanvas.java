/*
 * Draws a line chart of per-day values on a custom ViewGroup whose x-axis ticks each stand for a
 * week, a month, 180 days or 540 days. drawData sets the scale and converts each data line into
 * Point objects. Each point holds a pixel x and a y given as a fraction of the line's maximum, and
 * drawData stores the points in lineList and rebuilds the click areas. onDraw then draws the axis,
 * tick labels, solid or dashed lines and point bitmaps from that list. onSizeChanged derives the
 * y-axis height from the view height, passes that height to the separate y-axis layout and places
 * a transparent child over each shown point. Tapping a child opens a popup with the point's texts
 * and records the pressed point, so onDraw highlights it until the popup is dismissed.
 */
package com.weldenia.babyshow.line;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldenia.babyshow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责画坐标轴,连续折线,点,数据的显示
 * 
 * x坐标轴分四种画法,分别以周,月,半岁,一岁半为刻度,如 WEEK_DAY_TYPE ,MONTH_DAY_TYPE
 * ,HALF_OF_A_YEAR_DAY_TYPE,ONE_AND_HALF_OF_A_YEAR_DAY_TYPE 四种
 * 
 * 数据点的x值由天数按当前画法的天数换算为刻度
 */
public class MyCanvas extends ViewGroup {

	/**
	 * Scale selectors passed to drawData. Any other value falls back to the week days, label and
	 * count in setDayType, but onDraw then draws no tick labels except a leading 0, and no points
	 * are shown.
	 */
	public static final int WEEK_DAY_TYPE = 0;
	public static final int MONTH_DAY_TYPE = 1;
	public static final int HALF_OF_A_YEAR_DAY_TYPE = 2;
	public static final int ONE_AND_HALF_OF_A_YEAR_DAY_TYPE = 3;

	/**
	 * Days covered by one x tick under each scale. drawData divides a day number by the chosen
	 * value, so day 45 on the month scale lands 1.5 ticks from the start.
	 */
	private static final int WEEK_DAY = 7;// 一周的天数
	private static final int MONTH_DAY = 30;// 一月的天数
	private static final int HALF_OF_A_YEAR_DAY = 180;// 半年的天数
	private static final int ONE_AND_HALF_OF_A_YEAR_DAY = 540;// 一年半的天数
	/**
	 * Label suffixes for the tick text. The year string is shared by both year-based scales.
	 */
	private static final String WEEK_STRING = "周";
	private static final String MONTH_STRING = "月";
	private static final String HALF_OF_A_YEAR_STRING = "岁";

	/**
	 * Tick counts per scale, spanning similar numbers of days: 335×7 = 2345, 78×30 = 2340, 13×180
	 * = 2340, and 5×540 = 2700.
	 */
	public static final int WEEK_COUNT = 335;// 按周画法的刻度数
	public static final int MONTH_COUNT = 78;// 按月画法的刻度数
	public static final int HALF_OF_A_YEAR_COUNT = 13;// 按半岁画法的刻度数
	public static final int ONE_AND_HALF_OF_A_YEAR_COUNT = 5;// 按一岁半画法的刻度数

	/**
	 * Starts at 49 until setDayType replaces it. It drives both the measured width and the drawn
	 * axis length.
	 */
	private float graduationCount = 49;// 刻度数量 X轴刻度数
	/**
	 * Tick value shown at x = leftTopX. drawData also shifts every point left by this many ticks.
	 */
	private int startWeek = 0;// 开始周数
	/**
	 * Pixel distance between ticks. One tick stands for dayTypeDay days.
	 */
	private float coordinateXSpace = 100;// 坐标X轴中每个数字的间隔
	/**
	 * Recomputed on every onDraw as graduationCount × (coordinateXSpace + 1), so the value from
	 * setAxis is not kept.
	 */
	private float coordinateXWidth = 650;// 坐标X轴的长度
	/**
	 * Recomputed from the view height in onSizeChanged, so the setAxis value lasts only until the
	 * first size change.
	 */
	private float coordinateYHeight = 650;// 坐标Y轴的高度

	private PopupWindow popupWindow;// 浮动框

	/**
	 * Neither origin offset is assigned anywhere in this class, so both stay 0.
	 */
	private float leftTopX = 0;// 坐标X轴值为0的点距离左边的距离
	private float leftTopY = 0;// 坐标Y轴值为0的点距离上面的距离

	private float coordinateTextXPadding = 30;// X轴垂直方向上文字内容的padding值
	private float coordinateTextYPadding = 40;// X轴水平方向上文字内容的padding值

	private float pointTextSize = 20;// 折点上数字大小

	private int coordinateLineColor = Color.BLACK;// 坐标轴画线的颜色
	private float coordinateLineStrokeWidth = 2;// 坐标轴画线的厚度
	/**
	 * Offset used to place point bitmaps and half the width of each click area. drawData
	 * overwrites it with each configured line's radius, so the last configured line sets it for
	 * all lines.
	 */
	private float pointR = 10;// 点的半径

	private List<Line> lineList = new ArrayList<Line>();

	Paint mPaint;
	private Activity context;
	/**
	 * -1 means no point is pressed. The index counts within its own line, so onDraw also compares
	 * the stored x and y to tell lines apart.
	 */
	private int pressPoint = -1;// 点下去的时候第几个点被点击了
	private float pressPointX = -1;// 点下去的时候第几个点被点击了的points的X值
	private float pressPointY = -1;// 点下去的时候第几个点被点击了的points的Y值
	private int dayType = 0;// 按周,按月,按半岁,按一岁半的画法
	private int dayTypeDay;// 按周,按月,按半岁,按一岁半的画法 的天数
	private String dayTypeDayString;// 按周,按月,按半岁,按一岁半的画法 的单位
	/**
	 * Assigned only by drawData and resized in onSizeChanged, so drawData must supply it before
	 * the first size change.
	 */
	private View coordinateYLayout;// y轴的layout布局

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MyCanvas(Context context) {
		super(context);
		// The context must be an Activity, because its layout inflater builds the popup content.
		this.context = (Activity) context;
		// A ViewGroup skips onDraw unless this flag is cleared.
		setWillNotDraw(false);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
	}

	/**
	 * Copies the axis settings. The x width and y height taken here are later recomputed by onDraw
	 * and onSizeChanged.
	 */
	public void setAxis(Axis axis) {
		coordinateXWidth = axis.getCoordinateXWidth();
		coordinateYHeight = axis.getCoordinateYHeight();
		coordinateLineColor = axis.getCoordinateLineColor();
		coordinateLineStrokeWidth = axis.getCoordinateLineStrokeWidth();
		coordinateXSpace = axis.getCoordinateXSpace();
		coordinateTextXPadding = axis.getCoordinateTextXPadding();
		coordinateTextYPadding = axis.getCoordinateTextYPadding();
	}

	/**
	 * Draws in layers with the shared mPaint: first the axis and labels in the axis color, then
	 * each line in its own color and width.
	 */
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(coordinateLineColor);// 设置颜色
		mPaint.setStrokeWidth(coordinateLineStrokeWidth);// 设置线宽
		//X轴的长度要每次都计算出来,因为不同画法的刻度数不同,要动态获得.
		coordinateXWidth = graduationCount * (coordinateXSpace + 1);
		// 画坐标的X轴
		canvas.drawLine(leftTopX, leftTopY + coordinateYHeight, leftTopX
				+ coordinateXWidth, leftTopY + coordinateYHeight, mPaint);
		mPaint.setTextSize(pointTextSize);
		// Runs graduationCount + 1 times, so both ends of the axis get a tick. Each tick is a
		// 15-pixel stroke rising from the axis.
		for (int i = 0; i <= graduationCount; i++) {
			// 画坐标的X轴上的刻度线
			canvas.drawLine(leftTopX + i * coordinateXSpace, leftTopY
					+ coordinateYHeight, leftTopX + i * coordinateXSpace,
					leftTopY + coordinateYHeight - 15, mPaint);

			// 画坐标的X轴上的刻度文字
			if (i == 0 && startWeek == 0) {
				// 第一个坐标轴"0"单独写
				canvas.drawText("0", leftTopX + i * coordinateXSpace, leftTopY
						+ coordinateYHeight + coordinateTextYPadding, mPaint);
			} else {
				// Labels are shifted left by coordinateTextXPadding, while the leading 0 starts
				// right at its tick.
				switch (dayType) {
				case WEEK_DAY_TYPE:
					// 以周为画法画出来的坐标
					canvas.drawText((startWeek + i) + dayTypeDayString, leftTopX
							+ i * coordinateXSpace - coordinateTextXPadding,
							leftTopY + coordinateYHeight
									+ coordinateTextYPadding, mPaint);
					break;
				case MONTH_DAY_TYPE:
					// 以月为画法画出来的坐标
					canvas.drawText((startWeek + i) + dayTypeDayString, leftTopX
							+ i * coordinateXSpace - coordinateTextXPadding,
							leftTopY + coordinateYHeight
									+ coordinateTextYPadding, mPaint);
					break;
				case HALF_OF_A_YEAR_DAY_TYPE:
					// 以半年为画法画出来的坐标
					// i为偶数时画整岁数,i为奇数时画半岁数
					if (i % 2 == 0) {
						// With startWeek 0, i = 1…4 gives 半岁, 1岁, 1岁半, 2岁. Integer division makes
						// both i = 2 and i = 3 give 1.
						canvas.drawText((startWeek + i / 2)
								+ dayTypeDayString, leftTopX + i
								* coordinateXSpace - coordinateTextXPadding,
								leftTopY + coordinateYHeight
										+ coordinateTextYPadding, mPaint);
					} else {
						// The first half tick has no number and ignores startWeek.
						if (i == 1) {
							canvas.drawText("半" + dayTypeDayString,
									leftTopX + i * coordinateXSpace
											- coordinateTextXPadding, leftTopY
											+ coordinateYHeight
											+ coordinateTextYPadding, mPaint);
						} else {
							canvas.drawText((startWeek + i / 2)
									+ dayTypeDayString + "半", leftTopX + i
									* coordinateXSpace - coordinateTextXPadding,
									leftTopY + coordinateYHeight
											+ coordinateTextYPadding, mPaint);
						}
					}
					break;
				case ONE_AND_HALF_OF_A_YEAR_DAY_TYPE:
					// 以一年半为画法画出来的坐标
					// i为偶数时画一岁半的倍数,i为奇数时画带半岁的数
					if (i % 2 == 0) {
						// i/2*3 and i*3/2 are evaluated left to right in integers. With startWeek
						// 0, i = 1…5 gives 1岁半, 3岁, 4岁半, 6岁, 7岁半.
						canvas.drawText((startWeek + i / 2 * 3)
								+ dayTypeDayString, leftTopX + i
								* coordinateXSpace - coordinateTextXPadding,
								leftTopY + coordinateYHeight
										+ coordinateTextYPadding, mPaint);
					} else {
						canvas.drawText((startWeek + i * 3 / 2)
								+ dayTypeDayString + "半", leftTopX + i
								* coordinateXSpace - coordinateTextXPadding,
								leftTopY + coordinateYHeight
										+ coordinateTextYPadding, mPaint);
					}
					break;
				}
			}
		}
		// ---------------------------画折线---------------------------------
		for (int k = 0; k < lineList.size(); k++) {// 有几条线画几条
			Line line = lineList.get(k);
			List<Point> points = line.getPoints();
			int pointImageId;
			int pointPressImageId;// 提示点

			int color = line.getColor();// 线颜色
			int width = line.getStrokeWidth();// 线宽
			int pointerType = line.getType();// 点类型的id
			// Type 0 picks one bitmap pair, and every other type picks the second pair.
			if (pointerType == 0) {
				pointImageId = R.drawable.point;
				pointPressImageId = R.drawable.point_press;
			} else {
				pointImageId = R.drawable.point1;
				pointPressImageId = R.drawable.point1_press;
			}
			mPaint.setColor(color);// 设置颜色
			mPaint.setStrokeWidth(width);// 设置线宽
			boolean isDottedLine = line.isDottedLine();// 是否为虚线

			Paint mPaint3 = null;
			// A dotted line without points goes to the solid branch, which draws nothing for it.
			if (isDottedLine && points.size() > 0) {

				// A separate stroke paint for each dashed line keeps the path effect off mPaint,
				// which still draws the axis and solid lines.
				mPaint3 = new Paint();
				mPaint3.setAntiAlias(true); // 消除锯齿
				mPaint3.setColor(color);// 设置颜色
				mPaint3.setStrokeWidth(width);// 设置线宽
				mPaint3.setStyle(Paint.Style.STROKE);
				PathEffect effects = new CornerPathEffect(6);// 拐点处理，使其圆润
				PathEffect effects1 = new DashPathEffect(
						new float[] { 6, 6, 6, 6, 6, 6 }, 1);// 设置虚线样式,数组依次是线长、空格长，线长...默认从第一个数组开始算起是线长
				// The composed effect applies the inner corner rounding first, then cuts the
				// rounded path into 6-pixel dashes and gaps.
				PathEffect effects2 = new ComposePathEffect(effects1, effects);
				mPaint3.setPathEffect(effects2);
				Path p = new Path();// 路径对象
				// 设置起始点位置,y坐标起始点在坐标轴y轴坐标为0的地方,所以要加上
				// leftTopY+coordinateYHeight
				float x = points.get(0).getX();
				float y = leftTopY + coordinateYHeight
						- points.get(0).getY() * coordinateYHeight;
				// The path starts at the first point even when it lies outside the axis. Segments
				// are added only from in-range points, and the next point is tested only against
				// the right edge.
				p.moveTo(x, y);

				for (int i = 0; i < points.size(); i++) {
					Point point = points.get(i);
					// 要判断数据是否在显示范围内
					if (point.getX() < leftTopX + coordinateXWidth
							&& point.getX() >= leftTopX) {// 数据在数轴范围内
						if (i + 1 < points.size()) {
							Point point_1 = points.get(i + 1);
							if (point_1.getX() < leftTopX + coordinateXWidth) {// 数据在数轴范围内
								// 再画当前点和下一点的连线,坐标的原点在左下角,点的原点在左上角,所以y方向取反
								p.lineTo(
										point_1.getX(),
										leftTopY
												+ coordinateYHeight
												- coordinateYHeight
												* point_1.getY());
							}
						}
					}
				}
				// The dashed branch draws only the path, so no point bitmaps appear on dashed
				// lines.
				canvas.drawPath(p, mPaint3);

			} else {

				// Each in-range point draws its segment to the next point first, then its own
				// bitmap on top.
				for (int i = 0; i < points.size(); i++) {
					Point point = points.get(i);
					// 要判断数据是否在显示范围内
					if (point.getX() < leftTopX + coordinateXWidth
							&& point.getX() >= leftTopX) {// 数据在数轴范围内
						if (i + 1 < points.size()) {
							Point point_1 = points.get(i + 1);
							if (point_1.getX() < leftTopX + coordinateXWidth) {// 数据在数轴范围内
								// 再画当前点和下一点的连线,坐标的原点在左下角,点的原点在左上角,所以y方向取反
								canvas.drawLine(
										point.getX(),
										leftTopY
												+ coordinateYHeight
												- coordinateYHeight
												* point.getY(),
										point_1.getX(),
										leftTopY
												+ coordinateYHeight
												- coordinateYHeight
												* point_1.getY(), mPaint);
							}
						}

						// A point exactly at the origin gets no bitmap, though its segments are
						// still drawn.
						if (point.getX() != leftTopX || point.getY() != 0) {// 原点上的数据点不画
							if (point.isShow()) {// 只画设置为显示的点
								// 画点
								Bitmap pointImageView = BitmapFactory
										.decodeResource(getResources(),
												pointImageId);
								// The bitmap's top-left corner sits pointR left of and above the
								// point.
								canvas.drawBitmap(pointImageView, point.getX()
										- pointR, leftTopY + coordinateYHeight
										- coordinateYHeight * point.getY()
										- pointR, mPaint);

								// The index alone could match a point on another line, so the
								// stored coordinates must also match. The pressed bitmap is drawn
								// over the normal one.
								if (i == pressPoint&&pressPointX==point.getX()&&pressPointY==point.getY()) {// 如果当前数据点是按下去的那个数据点，那么高亮显示这个数据点
									// 画点
									pointImageView = BitmapFactory
											.decodeResource(getResources(),
													pointPressImageId);
									canvas.drawBitmap(pointImageView, point.getX()
											- pointR, leftTopY
											+ coordinateYHeight
											- coordinateYHeight * point.getY()
											- pointR, mPaint);
								}
							}
						}
					}
				}

			}
		}

		canvas.save();
		canvas.restore();
		super.onDraw(canvas);
	}

	/**
	 * Left empty because click-area children receive their bounds directly in onSizeChanged, and
	 * layout passes leave those bounds unchanged.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//设置MyCanvas的大小.
		int height = measureHeight(heightMeasureSpec);
		// Width follows the tick count. For example, 335 week ticks × 100 px + 10 gives 33510 px.
		this.setMeasuredDimension((int) (leftTopX+graduationCount * coordinateXSpace+10), height);
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// UNSPECIFIED keeps this 500, while AT_MOST and EXACTLY both take the offered size.
		int result = 500;// 给出一个默认的高度

		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;

		}
		return result;
	}

	/**
	 * An unknown type is still stored in dayType, but it takes the week days, label and count.
	 */
	private void setDayType(int dayType) {
		this.dayType = dayType;
		switch (dayType) {
		case WEEK_DAY_TYPE:
			dayTypeDay = WEEK_DAY;
			dayTypeDayString = WEEK_STRING;
			graduationCount = WEEK_COUNT;
			break;
		case MONTH_DAY_TYPE:
			dayTypeDay = MONTH_DAY;
			dayTypeDayString = MONTH_STRING;
			graduationCount = MONTH_COUNT;
			break;
		case HALF_OF_A_YEAR_DAY_TYPE:
			dayTypeDay = HALF_OF_A_YEAR_DAY;
			dayTypeDayString = HALF_OF_A_YEAR_STRING;
			graduationCount = HALF_OF_A_YEAR_COUNT;
			break;
		case ONE_AND_HALF_OF_A_YEAR_DAY_TYPE:
			dayTypeDay = ONE_AND_HALF_OF_A_YEAR_DAY;
			dayTypeDayString = HALF_OF_A_YEAR_STRING;
			graduationCount = ONE_AND_HALF_OF_A_YEAR_COUNT;
			break;
		default:
			dayTypeDay = WEEK_DAY;
			dayTypeDayString = WEEK_STRING;
			graduationCount = WEEK_COUNT;
			break;
		}
	}

	/**
	 * 画所有折线
	 * 
	 * @param dataMultilineList
	 *            多少条数据线的数据,每条线的数据在List<BobyData>中
	 * @param weekcount
	 *            未使用
	 * @param weekOfFirstData
	 *            开始时刻度以哪个值作为0坐标
	 * 
	 * @param dayType
	 *            画法类型,如 WEEK_DAY_TYPE ,MONTH_DAY_TYPE
	 * 
	 * @param layout
	 *            Y轴的layout布局,其高度随MyCanvas的高度设置
	 */
	public void drawData(List<DataLine> dataMultilineList, int weekcount,
			int weekOfFirstData, int dayType, View layout) {
		// The scale must be set before conversion, because dayTypeDay divides each day number.
		setDayType(dayType);

		startWeek = weekOfFirstData;
		// 开始转换数据,按照坐标轴的数值转换
		lineList.clear();// 清空所有折现数据

		for (int k = 0; k < dataMultilineList.size(); k++) {// 有几条线画几条
			List<BobyData> dataList = dataMultilineList.get(k).getDatalist();

			Line line = new Line();// 一条线
			List<Point> points = new ArrayList<Point>();// 一条线的点
			line.setDottedLine(dataMultilineList.get(k).isDottedLine());// 设置是否显示虚线
			float yData_max = 0;// 数据最大值
			// A y_max of 0 means unset.
			if (dataMultilineList.get(k).getY_max() == 0) {
				// 最大值没有设置,那么从数据列表中遍历获得
				for (int i = 0; i < dataList.size(); i++) {// 获得数据最大值
					if (dataList.get(i).getData() > yData_max) {
						yData_max = dataList.get(i).getData();
					}
				}
				// Adds max/size as headroom. Values 4, 6 and 10 give 10 + 10/3 ≈ 13.33, so the top
				// value reaches 75% of the axis height. An empty list yields NaN here, but no
				// point reads it.
				yData_max = yData_max + (yData_max / dataList.size());// 把数据的最大值再增加一点让，yUnit变大一点，数据线看起来就不会占满屏了
			} else {
				// 最大值已经设置了,那么就使用他
				yData_max = dataMultilineList.get(k).getY_max();
			}

			// 得到y_max后开始转换数据
			for (int i = 0; i < dataList.size(); i++) {// 转换数据值
				BobyData bd = dataList.get(i);
				int dayNumber = bd.getDayNumber();
				float data = bd.getData();
				Point point = new Point();
				// Stored as a fraction of yData_max. onDraw and onSizeChanged turn it into pixels
				// from the current coordinateYHeight, so it survives resizing.
				float realDataY = data / yData_max;// 换算为实际图的值
				// Example on the week scale with 100 px spacing, startWeek 2 and day 21: 0 − 200 +
				// (21/7)×100 = 100. That is one tick right of the origin, labelled 3周.
				float realDataX = 0;

				// 按当前画法的天数把天数换算为刻度
				realDataX = leftTopX - startWeek * coordinateXSpace
						+ (Float.valueOf(dayNumber) / dayTypeDay)
						* coordinateXSpace;

				// Only the week and month scales show points. The year-based scales draw lines
				// with no bitmaps and no click areas.
				if (dayType == WEEK_DAY_TYPE) {
					// 不是虚线时每个点都显示
					// 如果是虚线的话，只显示最后一个点
					if (!line.isDottedLine() || (i == dataList.size() - 1)) {
						point.setShow(true);
					}
				} else if (dayType == MONTH_DAY_TYPE) {

					// 不是虚线时每30天显示一个点,第一个点和最后一个点总是显示
					if ((!line.isDottedLine() && dayNumber % dayTypeDay == 0)
							|| i == dataList.size() - 1 || i == 0) {
						// Days 0, 15, 30, 45 on a solid line show days 0 and 30 plus the last
						// point, day 45. A dashed line shows only its first and last points.
						point.setShow(true);
					}
				} else {
					// 点不显示
					point.setShow(false);
				}

				point.setX(realDataX);// 设置点在坐标系中的X值
				point.setY(realDataY);// 设置点在坐标系中的Y值
				// These two texts fill the popup's lines when the point's click area is tapped.
				point.setText(data + bd.getUnit());// 设置点显示文字
				point.setStandardText(bd.getStandardData() + "" + bd.getUnit());// 点显示参考值
				points.add(point);

			}

			line.setPoints(points);
			// Without a configure object, the Line keeps its own defaults and pointR is left
			// unchanged.
			if (dataMultilineList.get(k).getLineConfigure() != null) {
				line.setColor(dataMultilineList.get(k).getLineConfigure()
						.getLineColor());
				line.setType(dataMultilineList.get(k).getLineConfigure()
						.getPointType());
				line.setStrokeWidth(dataMultilineList.get(k).getLineConfigure()
						.getLineStrokeWidth());
				pointR = dataMultilineList.get(k).getLineConfigure().getPointR();
			}

			lineList.add(line);
		}
		// Assigned before the onSizeChanged call below, because that call resizes this layout.
		coordinateYLayout = layout;
		removeAllViews();// 清除旧的提示视图
		// Click areas are added in onSizeChanged. A canvas that already has its size gets them
		// for the new data here, as its size may not change again.
		if (getHeight() > 0) {
			onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		}

		invalidate();// 画画

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		// A height of 500 with text padding 40 gives 500 − 40 − 30 = 430 px for the y axis.
		coordinateYHeight = h
				- coordinateTextYPadding
				- 30;/* 其中的30为X坐标轴下的文字预留的位置 */
		myCanvasHeight = (int) coordinateYHeight;
		// 要以坐标的MyCanvas的高度作为Y坐标轴的高度,这样数据显示的比例是正确的
		setCoordinateYLayoutHeight();
		// ////////////////为每个显示的数据点添加点击后弹出提示的View////////////////////////////////////////
		removeAllViews();
		for (int i = 0; i < lineList.size(); i++) {
			Line line = lineList.get(i);
			List<Point> list = line.getPoints();

			for (int j = 0; j < list.size(); j++) {
				Point point = list.get(j);
				final int pointPressIndex = j;// 数据点的索引

				// Only shown points get a click area, so the year scales get none.
				if (point.isShow()) {
					final LinearLayout view = new LinearLayout(context);// 数据点的点击区域

					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							30, 30);
					view.setLayoutParams(params);
					// Bounds run from pointR left to pointR right of the point, and from its y
					// down by 2×pointR. With pointR 10, a point at (100, 200) gives (90, 200, 110,
					// 220).
					view.layout((int) (point.getX() - pointR), (int) (leftTopY
							+ coordinateYHeight - coordinateYHeight
							* point.getY()), (int) (point.getX() + pointR),
							(int) (leftTopY + coordinateYHeight
									- coordinateYHeight * point.getY() + pointR
									+ pointR));
					view.setBackgroundColor(0x00FF0000);// 透明
					addView(view);
					// The tag carries the point to the click listener.
					view.setTag(point);
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Point point = (Point) v.getTag();
							LinearLayout view = (LinearLayout) context
									.getLayoutInflater().inflate(
											R.layout.popup_kuang, null);
							TextView cankaoTextView = (TextView) view
									.findViewById(R.id.cankao_textView);
							cankaoTextView
									.setText("参考：" + point.getStandardText());

							TextView textView = (TextView) view
									.findViewById(R.id.textView);
							textView.setText("宝宝：" + point.getText());

							// Dismissing the old popup runs its listener, which clears the press
							// and redraws. That happens before this tap records its new press
							// below.
							if (popupWindow != null && popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
							// The final true makes the popup focusable.
							popupWindow = new PopupWindow(view,
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT, true);
							popupWindow.setOutsideTouchable(true);
							// PopupWindow needs a background drawable for outside touches to
							// dismiss it.
							popupWindow.setBackgroundDrawable(new BitmapDrawable());
							// Places the popup 48 px left of and 110 px above the bottom-left
							// corner of the tapped area.
							popupWindow.showAsDropDown(v, -48, -110);
							popupWindow
									.setOnDismissListener(new PopupWindow.OnDismissListener() {
										@Override
										public void onDismiss() {
											pressPoint = -1;// 重画的时候这个点就不显示按下去的样子了
											pressPointX = -1;
											pressPointY = -1;
											invalidate();// 画画
										}
									});
							// Records the in-line index and the coordinates that onDraw checks
							// before drawing the pressed bitmap.
							pressPoint = pointPressIndex;
							pressPointX = point.getX();
							pressPointY = point.getY();
							invalidate();// 重画,高亮按下的点
						}
					});
				}
			}
		}

	}

	/**
	 * Integer copy of coordinateYHeight, written in onSizeChanged for the y-axis layout.
	 */
	private int myCanvasHeight;

	private int setCoordinateYLayoutHeight() {

		// Writes the height into the layout's current params. coordinateYLayout must already have
		// been set by drawData.
		coordinateYLayout.getLayoutParams().height = myCanvasHeight;
		return myCanvasHeight;
	}

}
