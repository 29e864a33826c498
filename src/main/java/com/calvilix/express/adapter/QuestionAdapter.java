/*
 * Lists question bills as rows showing a running number and the bill number, each with a delete
 * control and a two-step picker for the problem reason. Tapping the type field opens a dialog of
 * sixteen category labels. The chosen index plus one selects a string-array resource in
 * showDialog, and that resource's reasons open a second dialog. Picking a reason writes it into
 * the row's text field and, through saveQuestionBean, into the bean, which is then handed to the
 * Handler rather than saved here.
 */
package com.calvilix.express.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.calvilix.express.R;
import com.calvilix.express.bean.QuestionBean;

import java.util.ArrayList;

public class QuestionAdapter extends BaseAdapter
{
	/**
	 * Opened on SCAN_DB.db at construction and used here only for deleting rows.
	 */
	private DbUtils scan_db;
	private LayoutInflater mInflater;
	ArrayList<QuestionBean> itemList;
	private Context ctx;
	/**
	 * Holds the reason list most recently loaded by showDialog; the reason dialog's listener reads
	 * this field at tap time.
	 */
	private String[] reasons;
	private Handler handler;
	
	/**
	 * Labels are in the order that showDialog's cases 1 to 16 expect, since each label's position
	 * plus one is its case number, so reordering or adding labels needs matching switch changes.
	 */
	private String[] arrstrs = new String[]
	{ "1.客户原因", "2.发件原因", "3.派件原因", "4.其它原因", "5.破损件", "6.超区/无点", "7.亚马逊—发件原因", "8.亚马逊—直送退货", "9.亚马逊—全部拒收",
			"10.亚马逊—配送延迟", "11.亚马逊—无法投递", "12.亚马逊—上门退换", "13.亚马逊—总站操作", "14.亚马逊—包裹丢失", "15.亚马逊—其他", "16.国美拒收" };

	public QuestionAdapter(Context context, ArrayList<QuestionBean> billList, Handler mhandler)
	{
		this.ctx = context;
		mInflater = LayoutInflater.from(context);
		this.itemList = billList;
		this.handler = mhandler;
		scan_db = DbUtils.create(context, "SCAN_DB.db");
	}

	public ArrayList<QuestionBean> getItemList()
	{
		return itemList;
	}

	public void setItemList(ArrayList<QuestionBean> itemList)
	{
		this.itemList = itemList;
	}

	@Override
	public int getCount()
	{
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return itemList == null ? 0 : position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call and convertView is never reused, so the holder is
		// local and the listeners capture this row's own bean.
		convertView = mInflater.inflate(R.layout.item_question_bill, null);
		final ViewHolder holder = new ViewHolder();
		holder.billCode = (TextView) convertView.findViewById(R.id.billCode);
		holder.question_type = (TextView) convertView.findViewById(R.id.question_type);
		holder.iv_delete_image = convertView.findViewById(R.id.iv_delete_image);
		final QuestionBean num = itemList.get(position);
		// Position 0 shows as "1. " followed by the bill number.
		holder.billCode.setText((position + 1) + ". " + num.getNum());
		holder.iv_delete_image.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				try
				{
					// The database delete runs first; if it throws, the bean stays in the list and
					// the row remains shown.
					scan_db.delete(num);
					itemList.remove(num);
					notifyDataSetChanged();
				}
				catch (DbException e)
				{
					e.printStackTrace();
				}
			}
		});
		holder.question_type.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new AlertDialog.Builder(ctx)
						.setTitle("请选择类型")
						.setSingleChoiceItems(arrstrs, 0, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								// 弹出原因对话框
								showDialog(which + 1, holder.question_type, num);
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		return convertView;
	}

	class ViewHolder
	{
		TextView billCode;
		public EditText signName;// 签收人
		TextView billType;
		TextView question_type;// 问题件
		public View iv_delete_image;
	}

	private void showDialog(int i, final TextView tv, final QuestionBean num)
	{
		// A value outside 1 to 16 matches no case and leaves reasons holding the previous list, or
		// null before any load.
		switch (i)
		{
		case 1:
			reasons = ctx.getResources().getStringArray(R.array.one);
			break;
		case 2:
			reasons = ctx.getResources().getStringArray(R.array.two);
			break;
		case 3:
			reasons = ctx.getResources().getStringArray(R.array.three);
			break;
		case 4:
			reasons = ctx.getResources().getStringArray(R.array.four);
			break;
		case 5:
			reasons = ctx.getResources().getStringArray(R.array.five);
			break;
		case 6:
			reasons = ctx.getResources().getStringArray(R.array.six);
			break;
		case 7:
			reasons = ctx.getResources().getStringArray(R.array.seven);
			break;
		case 8:
			reasons = ctx.getResources().getStringArray(R.array.eight);
			break;
		case 9:
			reasons = ctx.getResources().getStringArray(R.array.nine);
			break;
		case 10:
			reasons = ctx.getResources().getStringArray(R.array.ten);
			break;
		case 11:
			reasons = ctx.getResources().getStringArray(R.array.oneone);
			break;
		case 12:
			reasons = ctx.getResources().getStringArray(R.array.onetwo);
			break;
		case 13:
			reasons = ctx.getResources().getStringArray(R.array.onethree);
			break;
		case 14:
			reasons = ctx.getResources().getStringArray(R.array.onefour);
			break;
		case 15:
			reasons = ctx.getResources().getStringArray(R.array.onefive);
			break;
		case 16:
			reasons = ctx.getResources().getStringArray(R.array.onesix);
			break;
		}

		new AlertDialog.Builder(ctx).setTitle("请选择原因")
				.setSingleChoiceItems(reasons, 0, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						tv.setText(reasons[which]);
						saveQuestionBean(num, reasons[which]);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void saveQuestionBean(final QuestionBean qb, String questType)
	{
		// The bill number doubles as the id, and the time is stored as a decimal string of
		// milliseconds.
		qb.setId(qb.getNum());
		qb.setQuestTime(System.currentTimeMillis() + "");
		// Everything after the first dot becomes the reason: "3.abc" gives index 1 and reason
		// "abc"; with no dot indexOf returns -1 and the whole string is kept.
		int index = questType.indexOf(".");
		qb.setReason(questType.substring(index + 1, questType.length()));
		//保存问题件信息
		Message msg = new Message();
		// Message code 1 carries the updated bean to the handler given in the constructor, which
		// is left to persist it.
		msg.what = 1;
		msg.obj = qb;
		handler.sendMessage(msg);
	}
}
