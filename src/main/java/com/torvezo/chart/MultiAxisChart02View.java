/*
 * Draws an S-curve combo chart by painting a BarChart of per-period program and real values and
 * then a LineChart of the cumulative program and real series onto the same canvas. The main
 * constructor stores the lists and calls initChart, which builds the bar data, then the line data,
 * and then configures each chart. Both charts get the same padding from getBarLnDefaultSpadding
 * and the same range in onSizeChanged, so their plot areas line up even though their data axes
 * differ: the bar axis runs from 0 to max on the left, and the line axis is fixed at 0 to 100 on
 * the right. bindChart gives TouchView both charts.
 */
package com.torvezo.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.widget.ZoomButtonsController;

import com.torvezo.remoteprojectmanagement.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.BarChart;
import org.xclcharts.chart.BarData;
import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;

import tools.hadi.PersianReshape;
import tools.hadi.ValueKeeper;

public class MultiAxisChart02View extends TouchView implements ZoomButtonsController.OnZoomListener {

    private String TAG = "MultiAxisChart02View";
    
    List<Double> dsProgram,dsReal;
    List<String> chartLabels;
	 
    LinkedList<Double> dsCumulativeReal,dsCumulativeProgram;
	int max;

    /**
     * Two series, program then real, are added by chartDataSet; they need as many values as
     * chartLabels has labels.
     */
    private List<BarData> chartData = new LinkedList<BarData>();
    /**
     * Holds four line series in draw order: two single-point legend entries for the bars, then
     * cumulative real, then cumulative program.
     */
    LinkedList<LineData> chartDataLn = new LinkedList<LineData>();
    
    BarChart chart = new BarChart();
    LineChart lnChart = new LineChart();
    
    Activity context;
    
     
    public MultiAxisChart02View(Activity context,List<Double> dsProgram,List<Double> dsReal,List<String> chartLabels,LinkedList<Double> dsCumulativeReal,LinkedList<Double> dsCumulativeProgram, int max) 
    {
        super(context);
        
        this.dsProgram = dsProgram;
        this.dsReal = dsReal;
        this.chartLabels = chartLabels;
        
        this.dsCumulativeReal = dsCumulativeReal;
        this.dsCumulativeProgram = dsCumulativeProgram;
        
        this.max = max;
        
        this.context = context;
        
        chart = new BarChart();
        lnChart = new LineChart();
        
        
        // Runs once per construction; chartLnDataSet inserts into the lists it was handed, which
        // are the Activity's own fields.
        initChart(); 
    }

    /**
     * The bar data stay null here. initChart needs the labels and the cumulative lists to be
     * non-null, so they start empty.
     */
    public MultiAxisChart02View(Context context)
    {
        super(context); 
        chartLabels = new ArrayList<String>();
        dsCumulativeReal = new LinkedList<Double>();
        dsCumulativeProgram = new LinkedList<Double>();
        initChart();
    }

    private void initChart() 
    {  
        chartDataSet();
        chartLnDataSet();
        
        chartRender();
        chartLnRender();
    }
     
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    { 
        super.onSizeChanged(w, h, oldw, oldh); 
        //图所占范围大小 
        chart.setChartRange(w,h);
        // Both charts get the same range so their plot areas overlap exactly.
        lnChart.setChartRange(w,h);       
    }
     
    //图表的绘制
    private void chartRender() 
    { 
        // An exception here is only logged, and the settings after the failing call are never
        // applied.
        try {
             //设置绘图区默认缩进px值,留置空间显示Axis,Axistitle….
             int [] ltrb = getBarLnDefaultSpadding(); 
             chart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]); 
              
             chart.setChartDirection(XEnum.Direction.VERTICAL);
             
             //设置图标题
             chart.setTitle(PersianReshape.reshape(getContext(),R.string.ElaborativeReportMonthly));
             //添加图标的标题
             chart.setTitle("");
             //设置分类轴数据
             chart.setCategories(chartLabels);
             //传人数据
             chart.setDataSource(chartData);
               
             //数据轴最大值
             chart.getDataAxis().setAxisMax(max);
             //数据轴刻度间隔值
             chart.getDataAxis().setAxisSteps(10); 
             // The data-axis labels pass through the formatter below, which parses the tick string
             // and rounds it with "#0", for example "12.5" to "12" under DecimalFormat's default
             // half-even rounding.
             chart.getDataAxis().getTickLabelPaint().setTextSize(30);
             chart.getDataAxis().getTickLabelPaint().setTypeface(ValueKeeper.getTypeFace(context));
             
             chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack(){
 				@Override
 				public String textFormatter(String value) {
 					double label = Double.parseDouble(value);
 					DecimalFormat df = new DecimalFormat("#0");
 					return df.format(label).toString() ;
 				}
 		      });	
               
             CategoryAxis categoryAxis = chart.getCategoryAxis();
             // Labels are rotated -30 degrees and right-aligned, so long month names lean away
             // from the axis.
             categoryAxis.setTickLabelRotateAngle(-30);
             categoryAxis.getTickLabelPaint().setTextSize(25);
             categoryAxis.getTickLabelPaint().setTypeface(ValueKeeper.getTypeFace(context));
             categoryAxis.getTickLabelPaint().setTextAlign(Paint.Align.RIGHT);
             categoryAxis.setLabelFormatter(new IFormatterTextCallBack(){
					@Override
					public String textFormatter(String value) {
						return value;
					}
		        });
             
             //显示柱形图的标签
             chart.getBar().setItemLabelVisible(true);
             
             // The value printed above each bar is rounded to a whole number, for example 37.6 to
             // "38".
             chart.setItemLabelFormatter(new IFormatterDoubleCallBack(){
					@Override
					public String doubleFormatter(Double value) {
						DecimalFormat df = new DecimalFormat("#0");
	 					return df.format(value).toString() ;
					}
	            }); 
             
             chart.getBar().getItemLabelPaint().setTextSize(30);
             chart.getBar().getItemLabelPaint().setTypeface(ValueKeeper.getTypeFace(context));
             chart.getPlotGrid().showHorizontalLines();
             chart.getPlotGrid().showEvenRowBgColor();
             chart.getPlotGrid().showOddRowBgColor();
             
             // The bar legend is hidden; the bar series appear in the line chart's legend through
             // the single-point series that chartLnDataSet adds.
             chart.getPlotLegend().hideLegend();
         } catch (Exception e) 
        { 
            String s = e.toString(); 
            Log.e(TAG,s );
        } 
    } 
     
     
    /**
     * Each series keeps the list reference it is given, so the second constructor leaves the bar
     * data null.
     */
    private void chartDataSet() 
    { 
        //序列1
        BarData BarDataA = new BarData(PersianReshape.reshape(getContext(),R.string.Program), 
                dsProgram, Integer.valueOf(Color.rgb(249, 45, 88)));
 
        //序列2
        BarData BarDataB = new BarData(PersianReshape.reshape(getContext(),R.string.Real), dsReal,
                Integer.valueOf(Color.rgb(60, 69, 255)));
        
        //添加柱形图的数据序列,即,添加Key轴的各个柱形值,数目一致
         
        chartData.add(BarDataA);
        chartData.add(BarDataB);   
    } 
     
    private void chartLnDataSet() 
    { 
    	// A 0 is prepended so each cumulative curve starts at zero before the first period; with 3
    	// labels, each cumulative series then has 4 points.
    	dsCumulativeReal.add(0,0d);
    	dsCumulativeProgram.add(0,0d);
    	
    	LineData lineData1 = new LineData(PersianReshape.reshape(getContext(),R.string.cumulativeReal), dsCumulativeReal,
        		Color.rgb(75, 166, 51));
        LineData  lineData2 = new LineData(PersianReshape.reshape(getContext(),R.string.cumulativeProgram), dsCumulativeProgram,
        		Color.rgb(86, 86, 86));
        
        lineData2.setDotStyle(XEnum.DotStyle.RING);
        
        lineData1.setDotStyle(XEnum.DotStyle.RECT);
        
       
        // Each single-zero series reuses a bar series' name and color, so the line legend also
        // shows entries for the bars.
        LinkedList<Double> BarKey1 = new LinkedList<Double>();
        BarKey1.add(0d);
        LinkedList<Double> BarKey2 = new LinkedList<Double>();
        BarKey2.add(0d);
        
        LineData lineDataBarKey1 = new LineData(PersianReshape.reshape(getContext(),R.string.Program), BarKey1,
        		Color.rgb(249, 45, 88));
        
        LineData lineDataBarKey2 = new LineData(PersianReshape.reshape(getContext(),R.string.Real), BarKey2,
        		Color.rgb(60, 69, 255));
        
        lineDataBarKey1.setDotStyle(XEnum.DotStyle.RECT);
        lineDataBarKey2.setDotStyle(XEnum.DotStyle.RECT);
        
        chartDataLn.add(lineDataBarKey1);
        chartDataLn.add(lineDataBarKey2);
       
        chartDataLn.add(lineData1);
        chartDataLn.add(lineData2);
    } 
    
    private void chartLnRender() 
    { 
        try{
    	    chart.getPlotArea(); 
              
            //设置绘图区默认缩进px值,与LineChart的相同,这里简单处理  
            int [] ltrb = getBarLnDefaultSpadding(); 
            // The same padding as the bar chart is used; with different padding the two plot areas
            // would not coincide.
            lnChart.setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]); 
            
            renderLnAxis();
            lnChart.getPlotLegend().showLegend();

            // 图例
            lnChart.getPlotLegend().getLegendLabelPaint().setTextSize(30);
            lnChart.getPlotLegend().getLegendLabelPaint().setTypeface(ValueKeeper.getTypeFace(context));
         } catch (Exception e) 
        { 
    	     String s = e.toString();
             Log.e(TAG,s);
        } 
    } 
    
     
	/**
	 * 定义折线和数据轴的属性值.
	 */
	private void renderLnAxis()
	{		
		List<String> chartLabelsLn =  new ArrayList<String>();
		
		chartLabelsLn.add("");
		// The labels are padded with an empty entry at each end; with 3 labels the line chart has
		// 5 categories, and the 4 cumulative points start at the leading empty one.
		chartLabelsLn.addAll(chartLabels);
		chartLabelsLn.add("");
		
		lnChart.setCategories(chartLabelsLn); //设置分类轴标签数据
         CategoryAxis categoryAxis = lnChart.getCategoryAxis();
         categoryAxis.setTickLabelRotateAngle(-30);
         categoryAxis.getTickLabelPaint().setTextSize(25);
         categoryAxis.getTickLabelPaint().setTypeface(ValueKeeper.getTypeFace(context));
         categoryAxis.getTickLabelPaint().setTextAlign(Paint.Align.RIGHT);
         categoryAxis.getTickLabelPaint().setColor(Color.RED);
       	 
       	// The bar chart already draws the category labels, so this axis is hidden to avoid drawing
       	// them twice.
       	lnChart.getCategoryAxis().setVisible(false);
         
	    //设置数据源
	    lnChart.setDataSource(chartDataLn);
	    
		//设置Y轴数据的显示格式及最大最小值
		lnChart.setDataAxisLocation(XEnum.LineDataAxisLocation.RIGHT); //设定数据轴位置
		
		// The data axis is fixed at 0 to 100 in steps of 10 on the right, independent of the bar
		// axis's max.
		DataAxis dataAxis=lnChart.getDataAxis();
		// Y轴最大值
		dataAxis.setAxisMax(100);
		// Y轴最小值
		dataAxis.setAxisMin(0);
		// Y轴标签刻度间隔
		dataAxis.setAxisSteps(10);
		dataAxis.getAxisPaint().setColor(Color.rgb(51,204,204));
		dataAxis.getTickMarksPaint().setColor(Color.rgb(51,204,204));

		// 数据轴标签显示格式
		lnChart.getDataAxis().getTickLabelPaint().setTextSize(30);
		lnChart.getDataAxis().getTickLabelPaint().setTypeface(ValueKeeper.getTypeFace(context));
		// Same rounding as the bar axis: the tick string is parsed and formatted with "#0".
		lnChart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack(){
			@Override
			public String textFormatter(String value) {
				double label = Double.parseDouble(value);
				DecimalFormat df = new DecimalFormat("#0");
				return df.format(label).toString() ;
			}
	    });
		
	}
    
    //保证Line和Bar在同一坐标系中,因为Line和Bar的范围大小可能不同     
    @Override
    protected int[] getBarLnDefaultSpadding()
    {
        // Left, top, right and bottom padding in dp, converted to pixels for the current screen
        // density.
        int [] ltrb = new int[4]; 
        ltrb[0] = DensityUtil.dip2px(getContext(), 55); 
        ltrb[1] = DensityUtil.dip2px(getContext(),36); 
        ltrb[2] = DensityUtil.dip2px(getContext(), 40); 
        ltrb[3] = DensityUtil.dip2px(getContext(),40);      
 
        return ltrb;
    }     
 
    @Override 
    public void render(Canvas canvas) 
    { 
        // The bars are drawn first, then the lines, so the curves appear over the bars; an
        // exception is only logged, so the frame may be left partly drawn.
        try{
            //先渲染bar,再渲染line
            chart.render(canvas);
            lnChart.render(canvas); 
        } catch (Exception e) 
        { 
            String s = e.toString(); 
            Log.e(TAG, s); 
        } 
    } 
     
    @Override
    public List<XChart> bindChart() {
        // The bar chart comes first in the list, then the line chart.
        List<XChart> lst = new ArrayList<XChart>();
        lst.add(chart);
        lst.add(lnChart);
        return lst;
    }
 
     
    @Override
    public void onVisibilityChanged(boolean visible) {
     
    }
 
    @Override
    public void onZoom(boolean zoomIn) {
         
    }
     
 

}
