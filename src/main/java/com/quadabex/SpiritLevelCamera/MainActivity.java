/*
 * Shows a camera preview with a centred image that an averaged accelerometer reading shifts
 * vertically and rotates, like a spirit level. Each sensor event pushes x and z into seven-sample
 * histories and averages them. The average z goes through the cubic coeA..coeD to give a pixel
 * offset, and the average x gives the rotation. Calibration runs through modes 1 to 4, each Set
 * press recording the current z, while the image is held at -195, 195, -65 and 65. The last press
 * fits a cubic through those four pairs and stores it in the "pref" preferences, which onCreate
 * reads back with built-in defaults as fallback.
 */
package com.quadabex.SpiritLevelCamera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

public class MainActivity extends Activity {
	private SensorManager mSensorManager;
	private Camera mCamera;
	private CameraPreview mCameraPreview;
	ImageView imageView;
	TextView tvDetail;
	SharedPreferences.Editor edt;
	public static final String PREF_COEA = "CoeA";
	public static final String PREF_COEB = "CoeB";
	public static final String PREF_COEC = "CoeC";
	public static final String PREF_COED = "CoeD";
	private double coeA;
	private double coeB;
	private double coeC;
	private double coeD;
	String[] strColorName;
	DecimalFormat df;
	DecimalFormat dfp;
	Typeface typeface;
	Button btnAdjust;
	Button btnSet;
	Button btnCancel;
	int mode;	/*	0:normal 1:adjust Step1 2:adjust Step2 3:adjust Step3 4:adjust Step4	*/
	/**
	 * Latest averaged z, which onSetClick records as a calibration point.
	 */
	float nowRange;
	float topRange;
	float bottomRange;
	float topRange2;
	float bottomRange2;
	/**
	 * Offset in pixels last applied to the image; the lean alert also reads it.
	 */
	float pos_z;
	
	/*Adjusting Parameters	*/
	public static final float imgSize=100;				//Standard Size for Image
	public static final int adjustRange=195;			//Adjust Standard Size
	public static final float leanAlertRatio=1.1f;		//the Range parameter of NG alert
	
	/**
	 * Defaults until calibration; onSensorChanged treats coeA equal to this value as uncalibrated.
	 */
	private static final double coeA_init=1.8952689008567507;
	private static final double coeB_init=-2.46351904946566;
	private static final double coeC_init=-98.76431963213467;
	private static final double coeD_init=53.68139927844006;
	
	/**
	 * Newest sample sits at index 0; the arrays start at zero, so early averages are pulled toward
	 * 0, e.g. a first z of 7 averages to 1.0.
	 */
	private float[] xx;
	private float[] zz;
	public final int AVGCNT = 7;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
		edt = pref.edit();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		zz=new float[AVGCNT];
		xx=new float[AVGCNT];

		setContentView(R.layout.activity_main);
		mCameraPreview=new CameraPreview(this);
		mCameraPreview.setParent(this);

		mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);

		RelativeLayout container = (RelativeLayout)findViewById(R.id.preview_container);
	    container.addView(mCameraPreview);

		imageView=new ImageView(this);
		imageView.setImageResource(R.drawable.center); 
		imageView.setId(1);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	    container.addView(imageView, layoutParams);

	    // Spacer text below which the detail text is placed
	    TextView tvu = new TextView(this);
	    tvu.setText("\n\n\n ");
	    tvu.setId(2);
	    RelativeLayout.LayoutParams tvLayoutParams = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    // For CENTER_HORIZONTAL the second argument only acts as true when nonzero; just the BELOW
	    // rule refers to the spacer's id 2.
	    tvLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
	    container.addView(tvu, tvLayoutParams);

	    tvDetail = new TextView(this);
	    tvDetail.setText("initialize");
	    tvDetail.setId(3);
	    RelativeLayout.LayoutParams tvLayoutParams2 = new RelativeLayout.LayoutParams(
	    		RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    tvLayoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, 2);
	    tvLayoutParams2.addRule(RelativeLayout.BELOW, 2);
	    container.addView(tvDetail, tvLayoutParams2);
	    
	    btnAdjust=((Button)findViewById(R.id.AdjustBtn));
	    btnSet=((Button)findViewById(R.id.SetBtn));
	    btnCancel=((Button)findViewById(R.id.CancelBtn));

	    tvDetail.setTextSize(14);
	    // Runs before the coefficients are read, so they are still 0 and the offset is 0.
	    changeImageSize(0.0f, 0.0f);
	    setMode(0);
	    
        // A missing key falls back to the default as a string; a non-numeric stored value would
        // throw NumberFormatException.
        coeA = Double.parseDouble( pref.getString(PREF_COEA, ""+coeA_init) );
        coeB = Double.parseDouble( pref.getString(PREF_COEB, ""+coeB_init) );
        coeC = Double.parseDouble( pref.getString(PREF_COEC, ""+coeC_init) );
        coeD = Double.parseDouble( pref.getString(PREF_COED, ""+coeD_init) );
	}
	private void changeImageSize(float in_z, float rot){
		pos_z=(float)(coeA*in_z*in_z*in_z+coeB*in_z*in_z+coeC*in_z+coeD);
		
		Matrix m = new Matrix();
	    imageView.setScaleType(ScaleType.MATRIX);
	    // In calibration modes the fitted offset is replaced, so the image sits at the target that
	    // will be paired with the recorded z.
	    if(mode==1) pos_z=0-adjustRange;
	    else if(mode==2) pos_z=adjustRange;
	    else if(mode==3) pos_z=0-adjustRange/3;
	    else if(mode==4) pos_z=adjustRange/3;
	    // Angle is rot/12.566371*90 truncated, plus 1, about the image centre; x=9.8 gives 70.19,
	    // so 71 degrees.
	    m.postRotate((int)(rot/12.566371f*90)+1,
					imageView.getWidth()/2,
					imageView.getHeight()/2);
	    m.postTranslate(0.0f,pos_z);

	    imageView.setImageMatrix(m);
	    imageView.invalidate();

	}
	@Override
	protected void onResume() {
	    super.onResume();

	    final Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    //センサーイベントリスナの登録
	    mSensorManager.registerListener (mListener, sensor, SensorManager.SENSOR_DELAY_UI);
	    mCamera=Camera.open();

	    // Camera.open returns null when there is no back-facing camera; the activity then closes.
	    if(mCamera==null) {
	    	Toast.makeText(this, "No Camera found.", Toast.LENGTH_SHORT).show();
			finish();
	    } else {
	    	mCameraPreview.setCamera(mCamera);
	    	mCamera.startPreview();
	    }
	}

	private SensorEventListener mListener=new SensorEventListener() {
	    private float x,z;

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
		        // センサーの種類を取得
		       int type = event.sensor.getType();

		       // データが加速度センサーだった場合
		       if( type == Sensor.TYPE_ACCELEROMETER) {
		           x = event.values[0];	//roll
		           z = event.values[2];	//pitch

		    	   // Stores the raw sample, then replaces x and z with the seven-sample averages
		    	   // used from here on.
		    	   setAccelerometer(x,z);
		    	   x=getAccelerometerX();
		    	   z=getAccelerometerZ();
		    	   nowRange=z;
		    	   changeImageSize(z,x);
		    	   StringBuffer sb=new StringBuffer();
		    	   if(mode==0){
		    		   // Otherwise the alert shows when |pos_z| exceeds (int)(195*1.1f) = 214
		    		   // pixels; an empty buffer clears the text.
		    		   if(coeA==coeA_init) sb.append(getString(R.string.msgDoInit));
		    		   else if(pos_z>(int)(adjustRange*leanAlertRatio) ||
		    			  pos_z<0-(int)(adjustRange*leanAlertRatio)) sb.append(getString(R.string.msgTooLean));
		    		   
		    	   }
		    	   else if(mode==1) sb.append(getString(R.string.msgAdjust1));
		    	   else if(mode==2) sb.append(getString(R.string.msgAdjust2));
		    	   else if(mode==3) sb.append(getString(R.string.msgAdjust3));
		    	   else if(mode==4) sb.append(getString(R.string.msgAdjust4));

		    	   tvDetail.setText(sb.toString());
		    	   tvDetail.setBackgroundColor(Color.BLACK);
		    	   tvDetail.setTextColor(Color.WHITE);
		    	   
		       }
	      }
	};


	@Override
	protected void onPause() {
		super.onPause();
	    // Stops sensor updates and releases the camera; onResume reopens both.
	    mSensorManager.unregisterListener(mListener);
	    if(mCamera!=null) {
	    	mCamera.setPreviewCallback(null);
	    	mCamera.release();
			Log.d("debug","released");
	    }

	}
	// Shifts the history by one and stores the newest sample at index 0
	private void setAccelerometer(float x, float z) {
		// Runs from the top down so each value is copied before it is overwritten.
		for(int i=(AVGCNT-1);i>0;i--){
			xx[i]=xx[i-1];
			zz[i]=zz[i-1];
		}
		xx[0]=x;
		zz[0]=z;
	}
	private float getAccelerometerX() {
		float rx=0;
		for(int i=0;i<AVGCNT;i++) rx=rx+xx[i];
		// Always divides by AVGCNT, even while fewer real samples are stored.
		rx=rx/AVGCNT;
		return rx;
	}
	private float getAccelerometerZ() {
		float rz=0;
		for(int i=0;i<AVGCNT;i++) rz=rz+zz[i];
		rz=rz/AVGCNT;
		return rz;
	}

	public void onAdjustClick(View view) {
		setMode(1);
	}
	public void onSetClick(View view) {
		if(mode==1) {
			topRange=nowRange;
			setMode(2);
		}else if(mode==2){
			bottomRange=nowRange;
			setMode(3);
		}else if(mode==3){
			topRange2=nowRange;
			setMode(4);
		}
		else {
			bottomRange2=nowRange;
			setMode(0);
			setAdjustFix();
			showToastCenter(R.string.msgAdjustSuccess);
		}
	}
	private void setAdjustFix(){
        /* Calc a, b, c and d */
		//yは画像の位置[pixel]　xは加速度値
        GaussJordanHou gs = new GaussJordanHou();
		// Pairs each recorded z with the offset shown in that mode, so after fitting a reading
		// equal to topRange places the image at -195.
		gs.setXY(0, topRange, -adjustRange);	//a x^3 + b x^2 + c x + d = y（調整前取り込み）
		gs.setXY(1, bottomRange, adjustRange);
		// Integer division: (0-195)/3 = -65, matching the mode 3 offset.
		gs.setXY(2, topRange2, (0-adjustRange)/3);	//a x^3 + b x^2 + c x + d = y（調整後取り込み）
		gs.setXY(3, bottomRange2,adjustRange/3);	
		// Two equal recorded z values leave no unique cubic and give non-finite coefficients.
		gs.calc();
        coeA=gs.getA();
        coeB=gs.getB();
        coeC=gs.getC();
        coeD=gs.getD();

		Log.d("adjusted","a:"+gs.getA()+"  b:"+gs.getB()+"  c:"+gs.getC()+"  d:"+gs.getD());

        edt.putString(PREF_COEA, ""+coeA);
        edt.putString(PREF_COEB, ""+coeB);
        edt.putString(PREF_COEC, ""+coeC);
        edt.putString(PREF_COED, ""+coeD);
        // Saved as decimal strings, the format onCreate parses.
        edt.commit();

	}

	/**
	 * Drops the captured values; the coefficients in use stay unchanged.
	 */
	public void onCancelClick(View view) {
		setMode(0);
		showToastCenter(R.string.msgAdjustFailure);
	}
	private void showToastCenter(int msgId) {
		Toast t=Toast.makeText(this, getString(msgId),
				Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER,0,0);
		t.show();
	}
	private void setMode(int nm){ onModeChange(nm);mode=nm; }
	/**
	 * Set and Cancel show only during calibration; values other than 0 to 4 leave the buttons
	 * unchanged.
	 */
	private void onModeChange(int nm) {
		if(nm==0) {
			btnAdjust.setVisibility(View.VISIBLE);
			btnSet.setVisibility(View.INVISIBLE);
			btnCancel.setVisibility(View.INVISIBLE);
		}
		else if(nm==1||nm==2||nm==3||nm==4) {
			btnAdjust.setVisibility(View.INVISIBLE);
			btnSet.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
		}
	}
}
