/*
 * Builds and drives a CPU hibernation card. getCpuView inflates the layout and reads cpu0's lowest
 * and highest used frequencies from the cpufreq time_in_state stats. It then restores the saved
 * "cpuState" preference through setUp and wires three buttons to toggle. toggle flips and saves
 * the state, then calls WorkCPU.work. Every view and state field is static, so each getCpuView
 * call replaces the references left by the previous call, and getCpuView must run before toggle,
 * setUp or the refresh runnable touch them. useUpdate starts the one-second loop that redraws
 * currFreq, and the header text expands or collapses a description taken from a string array.
 */
package com.dorvatia.hibernationmaster360;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

public class viewCPU {



	/**
	 * True while the header shows the whole description, false while it shows only its first 17
	 * characters.
	 */
	private static boolean isvisiblecpu=false;

	public static int maxFreq;
	public static int minFreq;
	/**
	 * setUp sets this to minFreq when on and to maxFreq when off, and the refresh runnable reads
	 * it.
	 */
	public static int currFreq;
	/**
	 * Set to 33 when on and 0 when off, each time followed by MainActivity.updatePercent().
	 */
	public static int opt=0;
    private static Handler mHandler;
    // Refreshes the displayed frequency every second with a small random jitter.
    private static Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // (int)(5*Math.random()) is 0 to 4, so with currFreq 1500 the text reads between 1496
            // and 1500 Mhz.
            mHandler.postDelayed(mRunnable, 1000);
            freqText.setText((currFreq-(int)(5*Math.random()))+" "+"Mhz");
        }
    };
	



	private RelativeLayout textViewWrap;
	private static ImageButton cpuIcon;
	private static Button freqText;
	private static ImageButton powerButton;
	private static TextView text,title;
	private static ListViewHolder holder;



	/**
	 * Turning on is refused when updatePercent()+33 would exceed MAX. For example, with 70 and a
	 * MAX of 100 the sum 103 leaves st false. setUp, the save and WorkCPU.work still run in both
	 * cases.
	 */
	private static void toggle(Context c,SharedPreferences sp){
		Boolean st = sp.getBoolean("cpuState", false);
		if(!st && MainActivity.updatePercent() + 33 > MainActivity.MAX){
			MainActivity.cannotToggle(c);
		}
		else{
			st=!st;
		}
		setUp(st,c);
		// commit writes synchronously, so the new state is stored before WorkCPU.work(c) is
		// called.
		localEditor=sp.edit();
		localEditor.putBoolean("cpuState",st);
		localEditor.commit();
		WorkCPU.work(c);
	}

	private static SharedPreferences.Editor localEditor;
	private static SharedPreferences sp;


	public static View getCpuView(LayoutInflater vi, final Context c){
		sp=c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		maxFreq = getMaxCPUFreqMHz();
		minFreq = getMinCPUFreqMHz();
		// Scales small readings by 100, so 15 becomes 1500. A failed read of -1 also passes this
		// test and becomes -100.
		if (maxFreq < 100) {
			maxFreq *=100;
		}
		View v = vi.inflate(R.layout.button_cpu, null);
		cpuIcon = (ImageButton) v.findViewById(R.id.b1);

		freqText = (Button) v.findViewById(R.id.b2);
		powerButton = (ImageButton) v.findViewById(R.id.b3);

		Typeface tf = Typeface.createFromAsset(c.getAssets(), "fonts/DS-DIGI.ttf");
		freqText.setTypeface(tf, Typeface.BOLD);

		
		title = (TextView) v.findViewById(R.id.header);
		title.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/RobotoCondensed-Bold.ttf"));
		title.setText("CPU HIBERNATION LOCK");


		Boolean st = sp.getBoolean("cpuState",false);

		// Must come after the three button fields are assigned, because setUp sets images and
		// colours on them.
		setUp(st,c);

		cpuIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggle(c,sp);
			}
		});


		freqText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggle(c,sp);

			}
		});

		powerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggle(c,sp);
			}
		});

		RelativeLayout textViewWrap = (RelativeLayout) v.findViewById(R.id.rl);
		text = (TextView) v.findViewById(R.id.tt);
		String[] arr = c.getResources().getStringArray(R.array.array);
		holder = new ListViewHolder(text);
		holder.setViewWrap(textViewWrap);
		// Needs arr[2] to be at least 17 characters long, or substring throws
		// StringIndexOutOfBoundsException; the collapsed header is this 17-character prefix with
		// the down arrow.
		String sheader = arr[2].substring(0, 17);
		SpannableString ss1 = new SpannableString(sheader);
		ss1.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
		text.setText(sheader);
		text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down, 0, 0, 0);
		isvisiblecpu = false;
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicking the header switches between the 17-character prefix with a down arrow
				// and the full text with an up arrow.
				if (isvisiblecpu) {
					String[] arr = c.getResources().getStringArray(R.array.array);
					String sheader = arr[2].substring(0, 17);
					SpannableString ss1 = new SpannableString(sheader);
					ss1.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
					text.setText(ss1);
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down, 0, 0, 0);
					isvisiblecpu = false;
				} else {
					String[] arr = c.getResources().getStringArray(R.array.array);
					String sheader = arr[2];
					SpannableString ss1 = new SpannableString(sheader);

					// Span offsets are fixed per language name, so they must fit the length of
					// that language's string, or setSpan throws. When no name matches, the full
					// text is shown without spans.
					if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("english")){
						ss1.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
						ss1.setSpan(new RelativeSizeSpan(0.93f), 18, 160, 0);
						ss1.setSpan(new RelativeSizeSpan(0.87f), 161, ss1.length()-1, 0);
						ss1.setSpan(new StyleSpan(Typeface.ITALIC), 161, ss1.length() - 1, 0);
					}
					if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("portuguese")){
						ss1.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
						ss1.setSpan(new RelativeSizeSpan(0.93f), 18, 175, 0);
						ss1.setSpan(new RelativeSizeSpan(0.87f), 176, ss1.length()-1, 0);
						ss1.setSpan(new StyleSpan(Typeface.ITALIC), 176, ss1.length() - 1, 0);
					}
					if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("italian")){
						ss1.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
						ss1.setSpan(new RelativeSizeSpan(0.93f), 18, 152, 0);
						ss1.setSpan(new RelativeSizeSpan(0.87f), 153, ss1.length()-1, 0);
						ss1.setSpan(new StyleSpan(Typeface.ITALIC), 153, ss1.length() - 1, 0);
					}
					if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("spanish")){
						ss1.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
						ss1.setSpan(new RelativeSizeSpan(0.93f), 18, 197, 0);
						ss1.setSpan(new RelativeSizeSpan(0.87f), 198, ss1.length()-1, 0);
						ss1.setSpan(new StyleSpan(Typeface.ITALIC), 145, ss1.length() - 1, 0);
					}
					if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("Russian")){
						ss1.setSpan(new RelativeSizeSpan(1f), 0, 17, 0);
						ss1.setSpan(new RelativeSizeSpan(0.93f), 18, 160, 0);
						ss1.setSpan(new RelativeSizeSpan(0.87f), 161, ss1.length()-1, 0);
						ss1.setSpan(new StyleSpan(Typeface.ITALIC), 161, ss1.length() - 1, 0);
					}
					if(Locale.getDefault().getDisplayLanguage().equalsIgnoreCase("german")){
						ss1.setSpan(new RelativeSizeSpan(1f), 0, 20, 0);
						ss1.setSpan(new RelativeSizeSpan(0.93f), 21, 147, 0);
						ss1.setSpan(new RelativeSizeSpan(0.87f), 148, ss1.length()-1, 0);
						ss1.setSpan(new StyleSpan(Typeface.ITALIC), 174, ss1.length() - 1, 0);
					}
					text.setText(ss1);
					text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.up, 0, 0, 0);
					isvisiblecpu = true;
				}
			}
		});
		useUpdate();
		return v;

	}



	/**
	 * Plays the slide-in-top animation on tv and puts the full description in it when the
	 * animation ends. showView below does the same with slide-in-bottom and the 17-character
	 * prefix.
	 */
	private static void hideView(final View view,
	                             final Context c,final TextView tv) {
		Animation animation = AnimationUtils.loadAnimation(c,
				R.anim.abc_slide_in_top);

		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				String[] arr = c.getResources().getStringArray(R.array.array);
				tv.setText(arr[2]);
			}
		});
		tv.startAnimation(animation);
	}

	private static void showView(final View view, final Context c,final TextView tvv) {
		Animation animation = AnimationUtils.loadAnimation(c,
				R.anim.abc_slide_in_bottom);

		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				String[] arr = c.getResources().getStringArray(R.array.array);
				String sheader = arr[2].substring(0, 17);
				tvv.setText(sheader);
			}
		});
		tvv.startAnimation(animation);

	}



	/**
	 * Each line holds a frequency in kHz and a time count, and the frequency is divided by 1000,
	 * so "1500000 230" gives 1500. Lines with zero time count as 0 MHz. The result stays -1 if the
	 * file is empty or throws IOException, while a non-numeric field throws an uncaught
	 * NumberFormatException.
	 */
	public static int getMaxCPUFreqMHz() {
		int maxFreq = -1;
		try {
			RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "r");
			boolean done = false;
			while (!done) {
				String line = reader.readLine();
				if (null == line) {
					done = true;
					break;
				}

				String[] splits = line.split("\\s+");
				// Only checked when Java assertions are enabled; otherwise a line with fewer than
				// two fields fails at splits[1].
				assert (splits.length == 2);

				int timeInState = Integer.parseInt(splits[1]);
				int freq = 0;
				if (timeInState > 0) {
					freq = Integer.parseInt(splits[0]) / 1000;
				}
				if (freq > maxFreq) {
					maxFreq = freq;
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return maxFreq;
	}

	public static int getMinCPUFreqMHz() {
		// With no readable lines this returns Integer.MAX_VALUE. Frequencies that have never been
		// used are skipped.
		int minFreq = Integer.MAX_VALUE;
		try {
			RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "r");
			boolean done = false;
			while (!done) {
				String line = reader.readLine();
				if (null == line) {
					done = true;
					break;
				}

				String[] splits = line.split("\\s+");
				assert (splits.length == 2);

				int timeInState = Integer.parseInt(splits[1]);
				int freq = 0;
				if (timeInState > 0) {
					freq = Integer.parseInt(splits[0]) / 1000;
				}
				// The timeInState test is needed here because unused states carry freq 0, which
				// would otherwise always become the minimum.
				if (timeInState > 0 && freq < minFreq) {
					minFreq = freq;
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return minFreq;
	}

	/**
	 * Dereferences cpuIcon, freqText and powerButton, so it needs getCpuView to have assigned
	 * them.
	 */
	private static void setUp(Boolean st,Context c) {
		if(st) {
			cpuIcon.setImageResource(R.drawable.cpu_on1);
			freqText.setTextColor(c.getResources().getColor(R.color.green_light));
			powerButton.setImageResource(R.drawable.on_btn);
			// The on state shows minFreq and sets opt to 33, the same 33 that toggle checks
			// against MAX. Off shows maxFreq and sets opt to 0.
			currFreq = minFreq;
			opt=33;
			MainActivity.updatePercent();
		} else {
			cpuIcon.setImageResource(R.drawable.cpu_off1);
			freqText.setTextColor(Color.parseColor("#60000000"));
			powerButton.setImageResource(R.drawable.off_btn);
			currFreq = maxFreq;
			opt=0;
			MainActivity.updatePercent();
        }
    }
    /**
     * Removes the pending post from the previous handler before replacing it, so repeated
     * getCpuView calls leave one loop running. new Handler() binds to the calling thread's Looper,
     * so this must run on a thread that has one.
     */
    public static void useUpdate(){
        if(mRunnable != null && mHandler != null)
            mHandler.removeCallbacks(mRunnable);
        mHandler = new Handler();

        mHandler.postDelayed(mRunnable, 1000);
    }
}
