/*
 * Shows a list of groups, each with its name and a star that marks it as a favourite according to
 * the item's is_like value. Tapping a star flips its icon at once, stores the row position and the
 * opposite status in shared fields, and opens a confirmation dialog. Yes sends the change through
 * CommonTask, which on success writes the new status into the group. No, a missing connection or a
 * failed request leave is_like unchanged and call notifyDataSetChanged, so the star is redrawn
 * from the stored value.
 */
package com.pririren.main.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririren.main.ApplicationUtils;
import com.pririren.main.ConstantUtils;
import com.pririren.main.R;
import com.pririren.main.task.CommonTask;
import com.pririren.main.task.CompleteListener;
import com.pririren.main.task.ErrorObj;
import com.pririren.main.wrapper.HashTagWrapper;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private ArrayList<HashTagWrapper> dataArr = null;
	private Context mContext;
	private String errorMsg = "";
	/**
	 * Position of the last tapped star, read by both dialog buttons and by setAddRemove.
	 */
	private Integer newIndex=0;
	/**
	 * Status to send: "0" to remove a group that is a favourite, "1" to add one that is not.
	 */
	private String likeStatus="";
	
	public GroupListAdapter(Context context, ArrayList<HashTagWrapper> list) {
		mInflater = LayoutInflater.from(context);
		this.dataArr = list;
		this.mContext = context;
	}
	
	@Override
	public int getCount() {
		return dataArr.size();
	}
	
	@Override
	public HashTagWrapper getItem(int position) {
		return dataArr.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if ((convertView == null)) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_hotstufflist, parent, false);
			
			holder.groupTitleTv = (TextView) convertView.findViewById(R.id.groupName);
			holder.startCb = (ImageView) convertView.findViewById(R.id.selectGroupChk);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The tag is refreshed on every bind because a recycled row keeps the tag of the position
		// it showed before.
		holder.startCb.setTag(position);
		
		// The star is drawn from is_like alone, which is why notifyDataSetChanged undoes an icon
		// flipped by a tap that was not confirmed.
		if(dataArr.get(position).is_like.equalsIgnoreCase("1")) {
			holder.startCb.setImageResource(R.drawable.icon_star_selected);
		}
		else {
			holder.startCb.setImageResource(R.drawable.icon_star_normal);
		}
		
		holder.groupTitleTv.setText(""+dataArr.get(position).group_name);
		
		holder.startCb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon is flipped before the user answers the dialog, and the answer decides
				// whether the stored value follows.
				ImageView iv=(ImageView)v;
				newIndex=(Integer)v.getTag();
				
				if(dataArr.get(newIndex).is_like.equalsIgnoreCase("1"))
				{
					likeStatus="0";
					addRemovePop("Are you sure you want to remove "+dataArr.get(newIndex).group_name+" from your groups?", "Remove group");
					iv.setImageResource(R.drawable.icon_star_normal);
				}
				else{
					likeStatus="1";
					addRemovePop("Would you like to add "+dataArr.get(newIndex).group_name+" as a favorite group?", "Add group");
					iv.setImageResource(R.drawable.icon_star_selected);
				}
				
			}
		});
		return convertView;
	}
	
	/**
	 * Replaces the backing list and redraws every row from it.
	 */
	public void notifyMe(ArrayList<HashTagWrapper> list) {
		this.dataArr = list;
		notifyDataSetChanged();
	}
	
	private class ViewHolder {
		private TextView groupTitleTv;
		private ImageView startCb;
	}
	
	/**
	 * The dialog is not cancelable, so the back key and outside taps do not close it; only Yes or
	 * No do.
	 */
	private void addRemovePop(String mesg,String title){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
  	      builder.setTitle(""+title);
  	      builder.setMessage(""+mesg).setCancelable(
  	                          false).setPositiveButton("Yes",
  	                          new DialogInterface.OnClickListener() {
  	                              public void onClick(DialogInterface dialog,
  	                                      int id) {
  	                                         dialog.cancel();
  	                                        // Yes closes the dialog and then sends the request
  	                                        // with the newIndex and likeStatus set by the tap.
  	                                        setAddRemove();
  	                                     }
  	                             })
  	                      .setNegativeButton("No", new DialogInterface.OnClickListener() {
  	                             public void onClick(DialogInterface dialog, int which) {
  	                                 dialog.cancel();
  	                                 // Revert to the stored state so the star icon is redrawn
  	                                 if(dataArr.get(newIndex).is_like.equalsIgnoreCase("1")){
  	             						likeStatus="1";
  	             					}
  	                                 else {
  	                                	 likeStatus="0";
  									}
  	                                 notifyDataSetChanged();
  	                             }
  	                     });

  	      builder.show();
	}
	
	private void setAddRemove() {

		// When offline, only a message is shown. is_like is unchanged, and the redraw turns the
		// flipped star back.
		if ((!ConstantUtils.cd.isConnectingToInternet())) {
			ApplicationUtils.ShowMassage(mContext, mContext.getString(R.string.error_internet));
			notifyDataSetChanged();

		} else {
			
			// The row and status are kept for the answer, as another star may be tapped meanwhile.
			final HashTagWrapper group = dataArr.get(newIndex);
			final String status = likeStatus;
			// The add_remove task receives its arguments in the order user id, group id, status.
			String[] arr = {ApplicationUtils.myUserId(),
							group.group_id,
							status };

			new CommonTask("add_remove", arr,
					new CompleteListener() {

						@Override
						public void onRemoteErrorOccur(Object error) {
							Log.d("", "add remove failure");
							ErrorObj err = (ErrorObj) error;
							// The message is matched without regard to case against known texts,
							// and anything unmatched keeps the generic request-failed string set
							// first.
							errorMsg = mContext.getResources().getString(
									R.string.req_failed);
							if (err.getMessage().equalsIgnoreCase(
									"Your reuest failed")) {

								errorMsg = mContext
										.getResources()
										.getString(R.string.req_failed);

							} else if (err.getMessage().equalsIgnoreCase(
									"Error")) {

								errorMsg = mContext
										.getResources()
										.getString(R.string.req_failed);

							} else if (err
									.getMessage()
									.equalsIgnoreCase(
											"internet error")) {
								errorMsg = mContext.getResources()
										.getString(
												R.string.error_internet);
							}else if(err.getMessage().equalsIgnoreCase("already like")){
								errorMsg = "Already liked";
							}else if(err.getMessage().equalsIgnoreCase("already dislike")){
								errorMsg = "Already disliked";
							}
							else {
								errorMsg = mContext.getResources()
										.getString(
												R.string.req_failed);
							}

							ApplicationUtils.ShowMassage(mContext,
							errorMsg);
							// is_like is unchanged, so the redraw turns the flipped star back.
							notifyDataSetChanged();

						}

						@Override
						public void onRemoteCallComplete(Object result) {
							Log.d("", "add remove success");
							
							try{
								System.out.println(">>>>>>>> "+newIndex.intValue());
								// Storing the sent status into is_like before the redraw keeps the
								// flipped star. The group captured when the request was sent is
								// updated, even if newIndex has changed since.
								group.is_like=""+status;
								notifyDataSetChanged();
							}catch(Exception e){e.printStackTrace();}
						}
					}, mContext).execute();
		}
	}
}
