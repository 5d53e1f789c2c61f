package com.weldenia.babyshow.util;

import android.graphics.Paint;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TextUtil {
	private int mTextWidth = 0;//文本显示宽度
	private int mTextHeight = 0;//文本显示高度
	private int mFontHeight = 0;//行高
	private int mPageLineNum = 0;//每页行数
	private int mRealLine = 0;//当前行数
	private int mTextSize = 0;//字体大小
	private String mStrText = "";//文本数据
	private Paint mPaint = null;
	
	private List<List<String>> list = new ArrayList<List<String>>();//带内容标题的集合
	
	
	public TextUtil(String StrText, int w, int h,int textsize){
		mPaint = new Paint();
		mStrText = StrText;
		mTextWidth = w;
		mTextHeight = h;
		mTextSize = textsize;	
	}

	/**
	 * list and mRealLine are never reset, so a second call appends to the first result; call once
	 * per instance.
	 */
	public List<List<String>> getTextInfo(){
		mPaint.setTextSize(mTextSize);
		int w = 0, istart = 0;
		List<String> ll = new ArrayList<String>();
		//获取每行高度
		Paint.FontMetrics fm = mPaint.getFontMetrics();                    
	      // Line height rounds the ascent-to-descent span up and adds 2 px: top -28.5 and descent
	      // 7.2 give 36 + 2 = 38, so a 400 px area holds 10 lines.
	      mFontHeight = (int)(Math.ceil(fm.descent - fm.top) + 2);       
	      Log.e("tag", "mFontHeight"+mFontHeight);
	    //每页行数
	      mPageLineNum =  mTextHeight / mFontHeight;
	      Log.e("tag", "行数："+mPageLineNum);
		int count = mStrText.length();
		/**
		 * 拆分换行字符数组
		 */
		for(int i=0; i < count; i++){
			char ch = mStrText.charAt(i);
	   		float[] widths = new float[1];
	   		String charText = String.valueOf(ch);
	   		mPaint.getTextWidths(charText, widths);
	   		// Line breaks are skipped without ending a line; only width and the brackets split
	   		// lines. A break that ends the text still keeps its last line.
	   		if(ch == '\n'){//换行符跳过
	   			if(i == count - 1){
	   				mRealLine ++;
	   				ll.add(mStrText.substring(istart, i+1));
	   			}
	   			continue;
	   		}
	   		
	   		// 】 ends a line that keeps the bracket; 【 starts a new line, except at the very first
	   		// line or right after a 】, where one has just started.
	   		if(ch == '】' || ch == '【'){
	   			if(ch == '】'){
		    		ll.add(mStrText.substring(istart, i+1));
		    		mRealLine ++;
		    		istart = i+1;
		    		w=0;
	   			}else if(ch == '【' && (mRealLine == 0 || istart == i)){
		    		
				}else if(ch == '【'){
					ll.add(mStrText.substring(istart, i));
		    		mRealLine ++;
		    		istart = i;
		    		w=0;
				}
			}else{
				w += (int)(Math.ceil(widths[0]));
			    if(w > mTextWidth){
			    	mRealLine ++;
			    	ll.add(mStrText.substring(istart, i));
			    	istart = i;
			    	w = (int)(Math.ceil(widths[0]));
			    }
			    if( i == count - 1){
			    	mRealLine ++;
			    	ll.add(mStrText.substring(istart, i+1)); 
			    }

			}
		}
		
		
		int pagenumber=0;//页数
		int countofpage=0;//页内行数
		String title="";//内容标题
		Boolean splitflag;
		
		//遍历所有拆分后的文本信息，整理，放入目标list中
		for(int j=0;j<mRealLine;j++){					
			//检查是否是标题，是标题才new新的String塞入list中，是内容就继续改list塞入当前页
			Log.e("tag", "j="+j);
			Log.e("tag", "ll.get("+j+").toString()="+ll.get(j).toString());
			// The text must open with 【, otherwise the first body line has no page and
			// list.get(-1) throws.
			if(ll.get(j).toString().charAt(0)=='【'){
				//new新的String塞入list中
				splitflag=true;
				pagenumber+=1;
				countofpage=0;
				title=ll.get(j);
				List<String> currentPages=new ArrayList<String>();
				currentPages.add(ll.get(j));
				list.add(currentPages);
			}else{
				splitflag=false;
				//修改当前页
				list.get(pagenumber-1).add(ll.get(j));
				countofpage+=1;
			}
			//当前页满了就new新的String塞入list中（标题和之前保持一致） 特殊情况是正好有个标题该转页了就不new页了，如果当前转页，检查下下行是不是标题
			if(j<mRealLine-1 && countofpage==mPageLineNum-1 && splitflag==false && !(ll.get(j+1).toString().charAt(0)=='【')){
				Log.e("tag", "pagenumber="+pagenumber);
				Log.e("tag", "ll.get().toString()="+j);
				Log.e("tag", "ll.get().toString()="+ll.get(j).toString());
				pagenumber+=1;
				countofpage=0;
				List<String> currentPages=new ArrayList<String>();
				currentPages.add(title);
				list.add(currentPages);
			}
		}
		
		return list;
	}
}
