/*
 * Turns a list of ElecSwitch readings into a kWh/price combo chart, a watt line chart, two totals
 * and a list for one period, whose slot count comes from setupSection (24, 7, 31 or 12 slots).
 * setData stores the readings and calls initData, which refills the list adapter and then rebuilds
 * both charts. Each chart is first built with every value at zero. The axis builders then compute
 * kwhStep and priceStep, and the animate methods match readings to slots by their timestamp text
 * and set animation targets, so the values grow from zero. initViews must run before any chart is
 * built, and setupSection before setData, because dayCount decides how many slots exist.
 */
package com.oblator.swit.smartswitch.elanbon;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.DividerItemDecoration;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oblator.swit.smartswitch.R;
import com.velmevan.demo.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Shows one period of readings as a combo chart of kWh and price, a line chart of watts, two
 * totals and a list. setupSection fixes the number of slots, and setData rebuilds everything from the
 * given readings.
 */
public class DayChartFragment extends LayzyLoadFragment{
	/**
	 * Largest kWh among the readings placed in a slot. It is reset on each rebuild, raised to
	 * 0.001 when it stays 0, and then passed as the right axis range.
	 */
	private float maxKwh=0;
	private float maxWatt=0;
	private float maxPrice=0;
	private boolean hasData=false;
	/**
	 * priceStep and kwhStep are one fifth of the largest price and kWh. setComboLeftAxis and
	 * setComboRightAxis set them, and animateComboLabels divides each reading by them, so the axes
	 * must be built first.
	 */
	private float priceStep=0;
	private float kwhStep=0;
	/**
	 * Number of x slots, set by setupSection. It stays 0 until then, which leaves both charts
	 * empty.
	 */
	private int dayCount;
	/**
	 * Section type from setupSection: 0 uses hour labels, 1 and 3 use caller labels, and 2 uses
	 * day numbers. It also selects the timestamp slice used for matching.
	 */
	private int mode;
	private LineChartView lineChart;//折线图chart
	private ComboLineColumnChartView comboChart;
	private LineChartData lineData;//折线图data
	private ComboLineColumnChartData comboData;
	private ArrayList<ElecSwitch> switches;
	/**
	 * Slot labels for modes 1 and 3. There they must hold at least dayCount entries, since both
	 * chart builders read labels.get(i) for each slot.
	 */
	private ArrayList<String> labels;
	private ScrollView scrollView;//滚动控件
	
    private float totalPrice=0;
    private float totalKwh=0;
    private float totalWatt=0;
    private TextView priceTitleView;
    private TextView totalPriceView;
    private TextView totalKwhView;
    
    private MyRecycleView recycleView;
    private ElecSwitchAdapter adapter;
    /**
     * Working lists reused by both chart builders. initLineChart replaces them after
     * initComboChart, so after a rebuild they hold the watt line's points.
     */
    private List<Line> lines;
    private List<PointValue> points;
	
	/**
	 * Stores the section number in the argument bundle, which Android keeps when the fragment is
	 * recreated.
	 */
	public static DayChartFragment newInstance(int sectionNumber) {
		DayChartFragment fragment = new DayChartFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
	
	public void setData(ArrayList<ElecSwitch> switches,boolean isLoadMore){
		Log.d("DayChartFragment","setData");
		this.switches=switches;
		this.initData();
	}
	
	public void setLabels(ArrayList<String> labels){
		this.labels=labels;
	}
	
	@Override
	public void initData(){
		Log.d("DayChartFragment","init_data");
		if(adapter!=null&&switches!=null){
			// The adapter's list is cleared and refilled in place. An empty ElecSwitch goes first,
			// so the readings sit at adapter positions 1 onward.
			adapter.getSwitches().clear();
			adapter.getSwitches().add(new ElecSwitch());
			adapter.getSwitches().addAll(switches);
			adapter.setMode(mode);//设置type
			adapter.notifyDataSetChanged();
		}
		
		// The chart builders use views found in initViews, so this must run after initViews. With
		// no readings they still draw zeroed slots.
		this.initComboChart();
		this.initLineChart();
	}
	
	@Override
	public void initViews(){
		scrollView=(ScrollView)findViewById(R.id.scrollview_chart);
		comboChart=(ComboLineColumnChartView)findViewById(R.id.show_eq_comboline_chartview);
		lineChart=(LineChartView)findViewById(R.id.show_eq_line_chartview);
		recycleView=(MyRecycleView)findViewById(R.id.show_eq_rv);
		priceTitleView=(TextView)findViewById(R.id.show_eq_price_title);
		totalPriceView=(TextView)findViewById(R.id.show_eq_total_price);
		totalKwhView=(TextView)findViewById(R.id.show_eq_total_kwh);
		// The adapter starts with an empty list, and initData later fills that same list through
		// getSwitches.
		ArrayList<ElecSwitch> adapterSwitches=new ArrayList<>();
		adapter=new ElecSwitchAdapter(adapterSwitches, getActivity());
		recycleView.setAdapter(adapter);
		LinearLayoutManager mLayoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
		recycleView.setHasFixedSize(true);
		recycleView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));//线性显示
		recycleView.setLayoutManager(mLayoutManager);
	}
	
	@Override
	public int setupSection(int type){
		// mode also picks how labels are built and which part of the timestamp is matched. For
		// example, type 2 gives 31 slots labelled 1 to 31. Any other type keeps the previous
		// dayCount.
		this.mode=type;
		switch (type) {
		case 0:
			this.dayCount=24;
			break;
		case 1:
			this.dayCount=7;
			break;
		case 2:
			dayCount=31;
			break;
		case 3:
			this.dayCount=12;
			break;
		default:
			break;
		}
		return type;
	}
	
	private void initComboChart(){
		// Maxima and totals are reset because this method runs again on every setData.
		maxKwh=0;
		maxPrice=0;
		totalPrice=0;
        totalKwh=0;
		Log.d("DayChartFragment", "max_initDay"+dayCount);
		lines = new ArrayList<Line>();
		points = new ArrayList<>();
        Axis axisX=new Axis();
        
        // hasData decides below whether y axes, viewport and animation are set. With no readings,
        // only the zeroed x axis is drawn.
        if(switches!=null&&switches.size()>0){
    		hasData=true;
        }else{
    		hasData=false;
        }
		List<AxisValue> axisValues = new ArrayList<>();
        for (int i = 0; i < dayCount; ++i) {
        	// Only the first dayCount readings count toward maxima and totals. Readings beyond
        	// that are ignored, and slots without a reading add nothing.
        	if(switches!=null&&i<switches.size()){
            	float value=(float)(switches.get(i).getElecKwh());
            	float valueY2=(float)(switches.get(i).getElecPrice());
            	if(valueY2>maxPrice){
            		maxPrice=(float)valueY2;
            	}
            	totalPrice+=valueY2;
            	if(value>maxKwh){
            		Log.d("DayChartFragment","max_value:"+value);
            		maxKwh=(float)value;
            	}
            	totalKwh+=value;
            	// Every point starts at y 0. animateComboLabels later sets its target, so the line
            	// grows from zero.
            	PointValue point=new PointValue(i,0);
            	points.add(point);
            }else{
            	PointValue point=new PointValue(i,0);
            	points.add(point);
            }
            // Mode 0 labels come from formatHour, modes 1 and 3 come from labels, and the rest are
            // 1-based day numbers, e.g. slot 4 becomes 5.
            if(mode==0){
            	axisValues.add(new AxisValue(i).setLabel(formatHour(i)));
            }else if(mode==1){
            	axisValues.add(new AxisValue(i).setLabel(labels.get(i)));
            }else if(mode==3){
            	axisValues.add(new AxisValue(i).setLabel(labels.get(i)));
            }else{
            	axisValues.add(new AxisValue(i).setLabel(""+(i+1)));
            }
        }
        // A floor of 0.001 keeps kwhStep above zero, since animateComboLabels divides each reading
        // by it. With 0, the targets would be infinite or NaN.
        if(maxKwh==0){
    		Log.d("DayChartFragment", "max_kwh_0");
        	maxKwh=0.001f;
        }
        if(maxPrice==0){
        	maxPrice=0.001f;
        }
		
		// Totals use formatValue, e.g. 1234.5 shows as 1.2k and 12.5 as 12.5000.
		this.totalPriceView.setText(formatValue(totalPrice));
		this.totalKwhView.setText(formatValue(totalKwh));
        
        axisX.setHasTiltedLabels(true);
        Line line = new Line(points);
        line.setColor(getResources().getColor(R.color.little_orange));
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(true);
        line.setFilled(false);
        line.setHasLabels(true);
	    line.setPointRadius(3);
	    // Point labels show four decimals and appear only for the selected point.
	    line.setFormatter(new lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter(4));
	    line.setHasLabelsOnlyForSelected(true);
	    line.setHasLines(true);
		line.setHasPoints(true);
		line.setStrokeWidth(1);
		line.setPointColor(getResources().getColor(R.color.little_orange));
		lines.add(line);
        
		// The column part has one zero-height column per slot, and the line part carries the price
		// points. animateComboLabels later sets scaled targets for both.
		comboData=new ComboLineColumnChartData(createEmptyLineData(dayCount),new LineChartData(lines));
        
    	axisX.setValues(axisValues);
    	axisX.setMaxLabelChars(5);
    	axisX.setTextSize(8);
    	
    	comboChart.setValueSelectionEnabled(true);
    	// Viewport calculation is off, so the fixed viewport from setComboViewport is kept instead
    	// of being fitted to the zeroed data.
    	comboChart.setViewportCalculationEnabled(false);
    	
    	comboData.setAxisXBottom(axisX);
    	// The right (kWh) axis is built before animateComboLabels runs because it sets kwhStep.
    	// The left axis likewise sets priceStep.
    	if(hasData){
    		setComboRightAxis(comboChart,comboData, maxKwh, dayCount);
        	setComboLeftAxis(comboChart,comboData, maxPrice, dayCount);
    	}
    	
    	comboChart.setComboLineColumnChartData(comboData);
    	
    	if(hasData){
    		if(maxKwh>maxPrice){
    			float max=maxKwh;
    		}else{
    			float max=maxPrice;
    		}
    		// values are divided by their axis step, so both series span 0..5
    		setComboViewport(comboChart,true,5f, 1f, dayCount+1);
    		// Runs after setComboLineColumnChartData so the targets land on the data the chart
    		// holds, then starts the animation.
    		animateComboLabels();
    	}
	}
	
	private void initLineChart(){
        // Same pattern as the combo chart, but with unscaled watts: points start at 0 and
        // animateLineLabels gives them the raw readings as targets.
        maxWatt=0;
		totalWatt=0;
		lines = new ArrayList<Line>();
    	points=new ArrayList<>();
        Axis axisX=new Axis();
		List<AxisValue> axisValues = new ArrayList<>();

        for (int i = 0; i < dayCount; ++i) {
        	float value=0;
        	// Slots past the end of the readings keep value 0 and add nothing to the total.
        	if(switches!=null&&i<switches.size()){
            	value=(float)(switches.get(i).getElecW());
            	if(value>maxWatt){
            		maxWatt=(float)value;
            	}
            	totalWatt+=value;
            }
        	
        	PointValue point=new PointValue(i,0);
        	points.add(point);
        	
            if(mode==0){
            	axisValues.add(new AxisValue(i).setLabel(formatHour(i)));
            }else if(mode==1){
            	axisValues.add(new AxisValue(i).setLabel(labels.get(i)));
            }else if(mode==3){
            	axisValues.add(new AxisValue(i).setLabel(labels.get(i)));
            }else{
            	axisValues.add(new AxisValue(i).setLabel(""+(i+1)));
            }
        }
        // The floor keeps the viewport height above zero. With maxWatt 0.001 the step is 0.0002,
        // so the y range runs from -0.0004 to 0.0014.
        if(maxWatt==0){
        	maxWatt=0.001f;
        }
        
		axisX.setHasTiltedLabels(true);
    	axisX.setValues(axisValues);
    	axisX.setMaxLabelChars(5);
    	axisX.setTextSize(8);
    	
        Line line = new Line(points);
        line.setColor(getResources().getColor(R.color.fresh_red));
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(true);
        line.setFilled(true);
        line.setHasLabels(true);
	    line.setPointRadius(3);
	    line.setFormatter(new lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter(4));
	    line.setHasLabelsOnlyForSelected(true);
	    line.setHasLines(true);
		line.setHasPoints(true);
		line.setStrokeWidth(1);
		line.setPointColor(getResources().getColor(R.color.fresh_red));
		lines.add(line);
		lineData=new LineChartData(lines);
		lineData.setAxisXBottom(axisX);

    	if(hasData){
        	// Unlike the combo axes, these ticks sit at real watt values, which matches the
        	// unscaled targets set in animateLineLabels.
        	setLineAxis(lineChart,lineData, maxWatt, dayCount);
    	}
    	
    	lineChart.setValueSelectionEnabled(true);
    	lineChart.setViewportCalculationEnabled(false);
		
		lineChart.setLineChartData(lineData);
		lineData.setBaseValue(Float.NEGATIVE_INFINITY);

    	if(hasData){
			setLineViewport(lineChart,true,maxWatt, maxWatt/5f, dayCount+1);
    		animateLineLabels();
    	}
	}
	
    /**
     * Generates an empty col, so columns data are not visible at the beginning.
     */
    private ColumnChartData createEmptyLineData(int size) {

        // Builds one stacked column per slot, each holding a single subcolumn at value 0 whose
        // label shows only when selected. The inner loop runs once.
        List<Column> columns = new ArrayList<>();

        for (int i = 0; i < size; ++i) {

            List<SubcolumnValue> values = new ArrayList<>();
            for (int j = 1; j < 2; ++j) {
                values.add(new SubcolumnValue(0, getResources().getColor(R.color.material_deep_teal_50)));
            }

            Column column = new Column(values).setHasLabels(true).setHasLabelsOnlyForSelected(true);
            columns.add(column);
        }

        ColumnChartData dataColumn = new ColumnChartData(columns);
        dataColumn.setStacked(true);

        return dataColumn;
    }
    
    /**
     * Zero-pads single-digit hours, so 9 gives 09:00 and 13 gives 13:00. The animate methods strip
     * :00 to match the last two timestamp characters.
     */
    private String formatHour(int i){
    	String label="";
        if(i<10){
        	label="0"+i+":00";
        }else{
        	label=i+":00";
        }
        return label;
    }
	
	private void animateComboLabels(){
		// Reads the price points, columns and x labels back from comboData, so initComboChart must
		// have built them. Index i addresses the same slot in all three lists.
		List<PointValue> selectedValues=((Line)comboData.getLineChartData().getLines().get(0)).getValues();
		List<Column> columns = comboData.getColumnChartData().getColumns();
		List<AxisValue> lineAxiValues=comboData.getAxisXBottom().getValues();

        if(selectedValues!=null&&selectedValues.size()>0){
    		// For each slot, every reading is checked. Each reading whose timestamp part equals
    		// the slot label sets that slot's targets, so a later match overwrites an earlier one.
    		for(int i=0;i<selectedValues.size();i++){
	        	if(this.switches==null){
	        		return;
	        	}
		        PointValue curPointLine=selectedValues.get(i);
		        if(curPointLine==null)continue;
		        for(int j=0;j<this.switches.size();j++){
		        	// The timestamp is handled as text. Each branch cuts a fixed piece from its
		        	// end, so a string shorter than that piece makes substring throw
		        	// StringIndexOutOfBoundsException.
		        	String timeStamp=String.valueOf(this.switches.get(j).getElecTime());
		        	if(mode==0){
		        		// Mode 0 compares the last two characters with the hour label minus :00,
		        		// so a time ending in 09 matches 09:00.
		        		String hourStr=timeStamp.substring(timeStamp.length()-2,timeStamp.length());
			        	if(hourStr.equals(String.valueOf(lineAxiValues.get(i).getLabel()).replace(":00", ""))){
							float value=(float)(switches.get(j).getElecKwh());
							float valueY2=(float)(switches.get(j).getElecPrice());
							String valueStr=formatWatt(value);
							String valueStrY2=formatWatt(valueY2);
							SubcolumnValue curPoint=columns.get(i).getValues().get(0);
							// Column height is kWh divided by kwhStep: with maxKwh 2.5 the step is
							// 0.5, so a reading of 1.0 rises to 2.0 on the 0 to 5 scale. The label
							// keeps the raw value.
							curPoint.setTarget(value/kwhStep).setLabel("kWh:"+valueStr);//自动动画设置label
							curPointLine.setTarget(curPointLine.getX(), valueY2/priceStep).setLabel(valueStrY2);//自动动画设置label
			        	}
		        	}else if(mode==1){
		        		// Mode 1 takes the four characters ending two before the end and compares
		        		// them with the slot label with slashes removed.
		        		String monthStr=timeStamp.substring(timeStamp.length()-6,timeStamp.length()-2);
			        	if(monthStr.equals(String.valueOf(lineAxiValues.get(i).getLabel()).replace("/", ""))){
							float value=(float)(switches.get(j).getElecKwh());
							float valueY2=(float)(switches.get(j).getElecPrice());
							String valueStr=formatWatt(value);
							String valueStrY2=formatWatt(valueY2);
							SubcolumnValue curPoint=columns.get(i).getValues().get(0);
							curPoint.setTarget(value/kwhStep).setLabel("kWh:"+valueStr);//自动动画设置label
							curPointLine.setTarget(curPointLine.getX(), valueY2/priceStep).setLabel(valueStrY2);//自动动画设置label
			        	}
		        	}else if(mode==2){
		        		// Mode 2 takes the two characters ending two before the end. When both
		        		// this piece and the label are digits they are compared as numbers, so 05
		        		// matches the label 5.
		        		String dateStr=timeStamp.substring(timeStamp.length()-4,timeStamp.length()-2);
			        	String labelStr=String.valueOf(lineAxiValues.get(i).getLabel());
			        	boolean isEqual=false;
			        	if(CommonUtils.isDigits(dateStr)&&CommonUtils.isDigits(labelStr)){
			        		isEqual=(Integer.parseInt(dateStr)==Integer.parseInt(labelStr))?true:false;
			        	}else{
			        		isEqual=dateStr.equals(labelStr);
			        	}
			        	if(isEqual){
							float value=(float)(switches.get(j).getElecKwh());
							float valueY2=(float)(switches.get(j).getElecPrice());
				        	String valueStr=formatWatt(value);
				        	String valueStrY2=formatWatt(valueY2);
				        	SubcolumnValue curPoint=columns.get(i).getValues().get(0);
							curPoint.setTarget(value/kwhStep).setLabel("kWh:"+valueStr);//自动动画设置label
							curPointLine.setTarget(curPointLine.getX(), valueY2/priceStep).setLabel(valueStrY2);//自动动画设置label
			        	}
		        	}else{
		        		// Mode 3 and any other mode take the four characters ending four before
		        		// the end and compare them with the slot label with slashes removed.
		        		String dayStr=timeStamp.substring(timeStamp.length()-8,timeStamp.length()-4);
			        	if(dayStr.equals(String.valueOf(lineAxiValues.get(i).getLabel()).replace("/", ""))){
							float value=(float)(switches.get(j).getElecKwh());
							float valueY2=(float)(switches.get(j).getElecPrice());
							String valueStr=formatWatt(value);
							String valueStrY2=formatWatt(valueY2);
							SubcolumnValue curPoint=columns.get(i).getValues().get(0);
							curPoint.setTarget(value/kwhStep).setLabel("kWh:"+valueStr);//自动动画设置label
							curPointLine.setTarget(curPointLine.getX(), valueY2/priceStep).setLabel(valueStrY2);//自动动画设置label
			        	}
		        	}
		        }

    		}
    		
    		float dataProgress=0.f;
        	Log.d("DayChartFragment", "prepareAnima:"+dataProgress);
        	// Animates every column and point from its current value to the target set above.
        	// Slots with no matching reading stay at 0.
        	this.comboChart.startDataAnimation();
    	}
	}
	
	private void animateLineLabels(){
		// Uses the same timestamp matching as animateComboLabels, but the targets are raw watt
		// readings with no scaling, to fit the watt-valued ticks from setLineAxis.
		List<PointValue> selectedValues=((Line)lineData.getLines().get(0)).getValues();
		List<AxisValue> lineAxiValues=lineData.getAxisXBottom().getValues();
        if(selectedValues!=null&&selectedValues.size()>0){
    		for(int i=0;i<selectedValues.size();i++){
	        	if(this.switches==null){
	        		return;
	        	}
	        	PointValue curPointLine=selectedValues.get(i);
	        	if(curPointLine==null)continue;
	        	for(int j=0;j<this.switches.size();j++){
	        		String timeStamp=String.valueOf(this.switches.get(j).getElecTime());
		        	if(mode==0){//按天
		        		String hourStr=timeStamp.substring(timeStamp.length()-2,timeStamp.length());
			        	if(hourStr.equals(String.valueOf(lineAxiValues.get(i).getLabel()).replace(":00", ""))){
							float value=(float)(switches.get(j).getElecW());
							String valueStr=formatWatt(value);
			        		curPointLine.setTarget(curPointLine.getX(), value).setLabel(valueStr);//自动动画设置label
			        	}
		        	}else if(mode==1){
		        		String monthStr=timeStamp.substring(timeStamp.length()-6,timeStamp.length()-2);
			        	if(monthStr.equals(String.valueOf(lineAxiValues.get(i).getLabel()).replace("/", ""))){
							float value=(float)(switches.get(j).getElecW());
							String valueStr=formatWatt(value);
			        		curPointLine.setTarget(curPointLine.getX(), value).setLabel(valueStr);//自动动画设置label
			        	}
		        	}else if(mode==2){
		        		String dateStr=timeStamp.substring(timeStamp.length()-4,timeStamp.length()-2);
			        	String labelStr=String.valueOf(lineAxiValues.get(i).getLabel());
			        	boolean isEqual=false;
			        	if(CommonUtils.isDigits(dateStr)&&CommonUtils.isDigits(labelStr)){
			        		isEqual=(Integer.parseInt(dateStr)==Integer.parseInt(labelStr))?true:false;
			        	}else{
			        		isEqual=dateStr.equals(labelStr);
			        	}
			        	if(isEqual){
							float value=(float)(switches.get(j).getElecW());
							String valueStr=formatWatt(value);
			        		curPointLine.setTarget(curPointLine.getX(), value).setLabel(valueStr);//自动动画设置label
			        	}
		        	}else{
		        		String dayStr=timeStamp.substring(timeStamp.length()-8,timeStamp.length()-4);
			        	if(dayStr.equals(String.valueOf(lineAxiValues.get(i).getLabel()).replace("/", ""))){
							float value=(float)(switches.get(j).getElecW());
							String valueStr=formatWatt(value);
			        		curPointLine.setTarget(curPointLine.getX(), value).setLabel(valueStr);//自动动画设置label
			        	}
		        	}
	        	}
	        	
	        }
    		
    		// Animation starts only when there are readings.
    		if(this.switches!=null&&this.switches.size()>0){
    			this.lineChart.startDataAnimation();
    		}
    	}
	}
	
	/**
	 * Zero prints as 0. Values from 1000 up are shown in thousands with one decimal and a k, so
	 * 2500 gives 2.5k. Smaller values get four decimals, so 0.2 gives 0.2000.
	 */
	private String formatValue(float value){
		if(value==0){
			return "0";
		}
		if(value>=1000){
			return String.format("%.1f",value/1000f)+"k";
		}else{
			return String.format("%.4f",value);
		}
	}
	
	/**
	 * Like formatValue, but keeps four decimals in the thousands form too, so 2500 gives 2.5000k.
	 * Used for point and column labels.
	 */
	private String formatWatt(float value){
		if(value==0){
			return "0";
		}
		if(value>=1000){
			return String.format("%.4f",value/1000f)+"k";
		}else{
			return String.format("%.4f",value);
		}
	}
	
	private void setComboLeftAxis(ComboLineColumnChartView chart,ComboLineColumnChartData data,float maxLenth,int DayCount){
        List<AxisValue> axisYValuesRight = new ArrayList<>();
        // Ticks sit at index positions 0, 1, 2 and so on rather than at prices, because the price
        // line is drawn divided by priceStep. For example, maxPrice 10 gives step 2 and ticks 0 to
        // 4, labelled 0, 2.0000, 4.0000, 6.0000 and 8.0000.
        priceStep=maxLenth/5;
        Log.d("DayChartFragment", "maxLenth:"+maxLenth);
        if(maxLenth>0){
        	int i=0;
    		for(float y2=0;y2<maxLenth;y2+=priceStep){
    			if(y2==0){
    				axisYValuesRight.add(new AxisValue(i).setLabel("0"));
    			}else{
    				String unitLabel=formatValue(y2);
    				Log.d("DayChartFragment", "y_left:"+y2+",label:"+unitLabel);
    				axisYValuesRight.add(new AxisValue(i).setLabel(unitLabel));
    			}
    			i++;
    		}
        }
		data.setAxisYLeft(new Axis(axisYValuesRight).setHasLines(true).setMaxLabelChars(8).setTextColor(getResources().getColor(R.color.little_orange)).setTextSize(8));
	}
	
	private void setComboRightAxis(ComboLineColumnChartView chart,ComboLineColumnChartData data,float maxLenth,int DayCount){
        List<AxisValue> axisYValues = new ArrayList<>();
        // Mirror of setComboLeftAxis for kWh: kwhStep is kept for animateComboLabels, and tick i
        // stands for i times kwhStep, drawn on the right in the column colour.
        kwhStep=maxLenth/5;
        Log.d("DayChartFragment", "maxLenth:"+maxLenth);
        if(maxLenth>0){
        	int i=0;
    		for(float y=0;y<maxLenth;y+=kwhStep){
    			if(y==0){
    				axisYValues.add(new AxisValue(i).setLabel("0"));
    			}else{
    				String unitLabel=formatValue(y);
    				axisYValues.add(new AxisValue(i).setLabel(unitLabel));
    			}
    			i++;
    		}
        }
		data.setAxisYRight(new Axis(axisYValues).setHasLines(true).setMaxLabelChars(8).setTextColor(getResources().getColor(R.color.material_deep_teal_50)).setTextSize(8));
	}

	private void setLineAxis(LineChartView chart,LineChartData data,float maxLenth,int DayCount){
        List<AxisValue> axisYValues = new ArrayList<>();
        // Ticks sit at actual watt values and the loop includes maxLenth. For example, maxWatt 500
        // gives six ticks from 0 to 500, labelled 0, 100.0000 up to 500.0000.
        float step=maxLenth/5;
        if(maxLenth>0){
    		for(float y=0;y<=maxLenth;y+=step){
    			if(y==0){
    				axisYValues.add(new AxisValue(y).setLabel("0"));
    			}else{
    				String unitLabel=formatValue(y);
    				axisYValues.add(new AxisValue(y).setLabel(unitLabel));
    			}
    		}
        }
		data.setAxisYLeft(new Axis(axisYValues).setHasLines(true).setMaxLabelChars(8).setTextColor(getResources().getColor(R.color.fresh_red)).setTextSize(8));
	}

	/**
	 * From initComboChart (maxLenth 5, step 1), v.bottom becomes -2, v.top becomes 7, v.right becomes
	 * dayCount+1 and v.left becomes -1. The same viewport is set as maximum and then as current.
	 */
	private void setComboViewport(final ComboLineColumnChartView chart,boolean animate,float maxLenth,float step,int DayCount){
		final Viewport v;
    	if(animate){
            // Copies the current maximum viewport and then overrides all four sides, so the
            // earlier maximum only supplies the starting object.
            v = new Viewport(chart.getMaximumViewport());
            v.bottom = -step*2;
            v.top = maxLenth + step*2;
            // Set automatic viewport to fit data points
            v.right=DayCount;
            v.left=-1;
    		chart.setMaximumViewport(v);
            chart.setCurrentViewportWithAnimation(v);
    	}else{
            v=new Viewport(chart.getMaximumViewport());
            v.bottom = 0;
            v.top = 40;
            chart.setViewportAnimationListener(new lecho.lib.hellocharts.animation.ChartAnimationListener() {
                @Override
                public void onAnimationStarted() {
                }

                @Override
                public void onAnimationFinished() {
              		chart.setMaximumViewport(v);
                    chart.setViewportAnimationListener(null);
                }
            });
            chart.setCurrentViewportWithAnimation(v);
        }
	}
	
	/**
	 * From initLineChart, maxWatt 500 with step 100 gives v.bottom -200 and v.top 700, with v.right at
	 * dayCount+1 and v.left at -1.
	 */
	private void setLineViewport(final LineChartView chart,boolean animate,float maxLenth,float step,int DayCount){
    	final Viewport v;
    	if(animate){
            // Same four-sided override as setComboViewport, here driven by maxWatt and its fifth
            // as the step.
            v = new Viewport(chart.getMaximumViewport());
            v.bottom = -step*2;
            v.top = maxLenth + step*2;
            // Set automatic viewport to fit data points
            v.right=DayCount;
            v.left=-1;
    		chart.setMaximumViewport(v);
            chart.setCurrentViewportWithAnimation(v);
    	}else{
            v=new Viewport(chart.getMaximumViewport());
            v.bottom = 0;
            v.top = 40;
            chart.setViewportAnimationListener(new lecho.lib.hellocharts.animation.ChartAnimationListener() {
                @Override
                public void onAnimationStarted() {
                }

                @Override
                public void onAnimationFinished() {
              		chart.setMaximumViewport(v);
                    chart.setViewportAnimationListener(null);
                }
            });
            chart.setCurrentViewportWithAnimation(v);
        }
	}

	@Override
	public int getLayoutId() {
		return R.layout.show_eq_fragment_common_layout;
	}

	@Override
	public void lazyLoad() {

	}

}
