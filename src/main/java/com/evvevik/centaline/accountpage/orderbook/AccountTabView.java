/*
 * Builds one tab's content from the account_tab layout and fills it from NoticeMessage data pushed
 * by the connection MessageDispatcher, registered under tradeType through attach and detach. start
 * shows a loading indicator, may arm a timeout and sends an ack. Each notice then replaces the
 * current item, rebuilds one button per entry and shows the first entry. Clicking a button shows
 * its entry through the name-to-index map. Both the notice path and the timeout path end in
 * notifyUpdated, which dismisses the loading indicator.
 */
package com.evvevik.centaline.accountpage.orderbook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost.TabContentFactory;
import android.widget.TextView;

import com.evvevik.centaline.accountpage.state.AccountPageState;
import com.evvevik.centaline.mtrader.activity.R;
import com.evvevik.callback.NoticeListener;
import com.evvevik.callback.TimeoutListener;
import com.evvevik.connection.MessageDispatcher;
import com.evvevik.connection.RequestSender;
import com.evvevik.connection.TimeoutTimer;
import com.evvevik.core.packet.response.NoticeMessage;
import com.evvevik.util.common.NumberFormatter;
import com.evvevik.util.ui.ConnectivityChecker;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

public final class AccountTabView implements OnClickListener, TabContentFactory, NoticeListener, TimeoutListener {
		
	private View rootView = null;
	private static final Locale usLocale = new Locale("en", "US");
	/**
	 * Created in the constructor, so posted tasks run on the constructing thread's Looper.
	 */
	private Handler uiHandler = null;
	private TextView headerView = null;
	private TextView nameView = null;
	private TextView priceView = null;
	private TextView changeView = null;
	private TextView volumeView = null;
	private TextView turnoverView = null;
	private TextView rateView = null;
	private TextView amountView = null;
	private LinearLayout tabContainer = null;
	private NoticeMessage currentItem = null;
	/**
	 * Maps each entry name to its list position; a repeated name keeps the later index, so a
	 * button with either copy of that name shows the later entry.
	 */
	private HashMap<String, Integer> tagIndexes = null;
	Activity activity = null;
	private LayoutInflater inflater = null;	
	/**
	 * Key under which this view registers for notices.
	 */
	private byte tradeType = -1;
	
	public AccountTabView(Activity activity, byte tradeType){
		this.activity = activity;
		this.tradeType = tradeType;
		tagIndexes = new HashMap<String, Integer>();
		uiHandler = new Handler();
		
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.account_tab, null);
		headerView = (TextView) rootView.findViewById(R.id.header_value);
		nameView = (TextView) rootView.findViewById(R.id.name_value);
		priceView = (TextView) rootView.findViewById(R.id.price_value);
		changeView = (TextView) rootView.findViewById(R.id.change_value);
		volumeView = (TextView) rootView.findViewById(R.id.volume_value);
		turnoverView = (TextView) rootView.findViewById(R.id.turnover_value);
		rateView = (TextView) rootView.findViewById(R.id.rate_value);
		amountView = (TextView) rootView.findViewById(R.id.amount_value);
		tabContainer = (LinearLayout) rootView.findViewById(R.id.tab_container);
	}
	
	/**
	 * Sets the static caption text beside each value view; it is separate from construction, so
	 * captions stay unset until this is called.
	 */
	public final void bindLabels(){
		((TextView)rootView.findViewById(R.id.header_label)).setText(this.activity.getText(R.string.header_title));
		((TextView)rootView.findViewById(R.id.price_label)).setText(this.activity.getText(R.string.price_title));		
		((TextView)rootView.findViewById(R.id.volume_label)).setText(this.activity.getText(R.string.volume_title));
		((TextView)rootView.findViewById(R.id.change_label)).setText(this.activity.getText(R.string.change_title));
		((TextView)rootView.findViewById(R.id.name_label)).setText(this.activity.getText(R.string.name_title));
		((TextView)rootView.findViewById(R.id.amount_label)).setText(this.activity.getText(R.string.amount_title));
		((TextView)rootView.findViewById(R.id.turnover_label)).setText(this.activity.getText(R.string.turnover_title));
		((TextView)rootView.findViewById(R.id.rate_label)).setText(this.activity.getText(R.string.rate_title));
	}
	
	public final void attach(){
		MessageDispatcher.getInstance().addNoticeListener(this.tradeType, this);
	}
	
	public final void detach(){
		MessageDispatcher.getInstance().removeNoticeListener(this.tradeType);
	}
	
	/**
	 * Shared by the notice callback; the header and the buttons are refreshed before
	 * notifyUpdated, so the loading indicator closes only after the new data is in place.
	 */
	private synchronized void applyData(NoticeMessage msg){
		this.currentItem = msg;
		this.headerView.setText(this.currentItem.getTitle());
		rebuildTabButtons();
		this.notifyUpdated();
	}
	
	private synchronized Button createTabButton(String tag){
		Button button = new Button(this.activity); 
		button.setTag(tag);
		// Sizes are converted from dp so buttons keep the same physical size of at least 100 by 45
		// dp on any screen density.
		button.setMinimumHeight(ConnectivityChecker.dpToPx(this.activity, 45.0F));
		button.setMinimumWidth(ConnectivityChecker.dpToPx(this.activity, 100.0F));
		button.setBackgroundResource(R.drawable.tab_button_normal);
		button.setTextColor(Color.WHITE);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		button.setText(tag);
		button.setPadding(ConnectivityChecker.dpToPx(this.activity, 5.0F), 0, ConnectivityChecker.dpToPx(this.activity, 5.0F), 0);
		return button;
	}
	
	/**
	 * Always gives exactly four fraction digits with US grouping, so 1234.5 becomes "1,234.5000";
	 * any formatting exception yields an empty string.
	 */
	private static String formatDecimal(BigDecimal val) {
		String result = "";
		try {
			NumberFormat df = NumberFormat
					.getNumberInstance(AccountTabView.usLocale);
			df.setMinimumFractionDigits(4);
			df.setMaximumFractionDigits(4);
			result = df.format(val);
		} catch (Exception e) {

		}
		return result;
	}
	
	/**
	 * The timeout is cancelled only while AccountPageState records a loading dialog, but the
	 * dismiss task is posted in every case.
	 */
	private void notifyUpdated(){
		if(AccountPageState.loadingDialog != null){
			TimeoutTimer.getInstance().cancelTimeout();
		}
		this.uiHandler.post(new DismissSummaryLoadingTask(this));
	}
	
	/**
	 * An index outside the list changes nothing. For each field, the string is parsed as a float
	 * and passed to NumberFormatter; text such as "N/A", or a null value, makes the parse throw,
	 * and the raw string is shown instead.
	 */
	private synchronized void showItem(int index){
		int size = this.currentItem.getItems().size();
		if(index >= 0 && index < size){
			this.nameView.setText(this.currentItem.getItems().get(index).getName());
			try{
				this.priceView.setText(NumberFormatter.getInstance().format(Float.parseFloat(this.currentItem.getItems().get(index).getPrice())));
			}catch(Exception ex){
				this.priceView.setText(this.currentItem.getItems().get(index).getPrice());	
			}
			try{
				this.changeView.setText(NumberFormatter.getInstance().format(Float.parseFloat(this.currentItem.getItems().get(index).getChange())));
			}catch(Exception ex){
				this.changeView.setText(this.currentItem.getItems().get(index).getChange());	
			}
			try{
				this.volumeView.setText(NumberFormatter.getInstance().format(Float.parseFloat(this.currentItem.getItems().get(index).getVolume())));
			}catch(Exception ex){
				this.volumeView.setText(this.currentItem.getItems().get(index).getVolume());	
			}
			try{
				this.turnoverView.setText(NumberFormatter.getInstance().format(Float.parseFloat(this.currentItem.getItems().get(index).getTurnover())));
			}catch(Exception ex){
				this.turnoverView.setText(this.currentItem.getItems().get(index).getTurnover());	
			}
			try{
				this.rateView.setText(NumberFormatter.getInstance().format(Float.parseFloat(this.currentItem.getItems().get(index).getRate())));
			}catch(Exception ex){
				this.rateView.setText(this.currentItem.getItems().get(index).getRate());	
			}
			try{
				// Amount goes through BigDecimal rather than float, so its digits are not cut to
				// float precision; for example "1234.5" shows as "1,234.5000".
				this.amountView.setText(AccountTabView.formatDecimal(new BigDecimal(this.currentItem.getItems().get(index).getAmount())));
			}catch(Exception ex){
				this.amountView.setText(this.currentItem.getItems().get(index).getAmount());	
			}			
		}
	}
	
	/**
	 * With no entries, the buttons are removed and the value views keep their earlier text. With
	 * one entry, the button bar is hidden. With more, each entry gets a button and the first is
	 * highlighted to match the showItem(0) call.
	 */
	private synchronized void rebuildTabButtons(){
		this.tabContainer.removeAllViews();
		int counter = this.currentItem.getItems().size();
		if(counter > 0){
			if(counter > 1){
				this.tabContainer.setVisibility(View.VISIBLE);
				for(int i = 0; i < counter; i++){
					this.tagIndexes.put(this.currentItem.getItems().get(i).getName(), i);
					Button button = createTabButton(this.currentItem.getItems().get(i).getName());
					if(i == 0){
						button.setBackgroundResource(R.drawable.tab_button_selected);
					}
					button.setOnClickListener(this);
					this.tabContainer.addView(button);
					this.tabContainer.requestLayout();
				}
			}
			else{
				this.tabContainer.setVisibility(View.GONE);
			}
			this.showItem(0);
		}
	}
	
	/**
	 * The timeout is armed only when no loading dialog is recorded yet; the loading task is posted
	 * before the ack is sent, so the indicator is up before any reply can arrive.
	 */
	public final void start(){
		if(AccountPageState.loadingDialog == null){
			TimeoutTimer.getInstance().scheduleTimeout(this);
		}
		this.uiHandler.post(new ShowSummaryLoadingTask(this));
		RequestSender sender = RequestSender.getInstance();
		sender.sendAck();
	}
	
	public static void placeholder(){		
	}
	
	@Override
	public final void onClick(View v){
		if(v.getTag() != null){
			if(this.tagIndexes.get(v.getTag()) != null){
				// The tag is the entry name set in createTabButton, so it leads back to the
				// position in the current item.
				int index = this.tagIndexes.get(v.getTag().toString());
				this.showItem(index);
				this.selectTabButton(v.getTag().toString());
			}
		}
	}

	/**
	 * findViewWithTag returns the first match, so when names repeat only the first button with
	 * that name is highlighted; every other button is reset to the normal background.
	 */
	private synchronized void selectTabButton(String tag){
		int counter = this.tabContainer.getChildCount();
		if(counter > 0){ 
			for(int i = 0; i < counter; i++){
				if(this.tabContainer.getChildAt(i).equals(this.tabContainer.findViewWithTag(tag))){
					this.tabContainer.getChildAt(i).setBackgroundResource(R.drawable.tab_button_selected);
				}
				else{
					this.tabContainer.getChildAt(i).setBackgroundResource(R.drawable.tab_button_normal);
				}	
			}
			this.tabContainer.requestLayout();
		}
	}

	@Override
	public final View createTabContent(String tag) {
		// Every tag gets the same inflated view, so this factory serves a single tab.
		return rootView;
	}

	@Override
	public final void onNotice(NoticeMessage msg) {
		applyData(msg);
	}

	@Override
	public final void onTimeout() {
		// A timeout goes down the same path as received data, so the loading indicator is
		// dismissed even when no notice arrives.
		notifyUpdated();
	}

}
