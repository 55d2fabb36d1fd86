package com.torvezo.remoteprojectmanagement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.torvezo.models.ProjectItem;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;

import tools.hadi.HttpDownloader;
import tools.hadi.MessageBox;
import tools.hadi.PersianReshape;
import tools.hadi.RunnableOnCompletion;
import tools.hadi.SharedPrefrencesHelper;
import tools.hadi.ValueKeeper;
import tools.hadi.WebServiceHelper;

public class Fragment_RightSlideMenu extends Fragment implements Animation.AnimationListener
{
	int textSize;
	String[] arItems;
	Context context;
	private RadioButton mSelectedRB;
	public static final Fragment_RightSlideMenu newInstance(ArrayList<ProjectItem> arProjects)
	{
		Fragment_RightSlideMenu f = new Fragment_RightSlideMenu();
		Bundle bdl = new Bundle(1);
		bdl.putSerializable("ArProjects", arProjects);
		f.setArguments(bdl);
		return f;
	}

	Animation slide_down;
	Animation slide_up;
	public static LstPackageAdapter lstPackageAdapter;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		context = getActivity();
		textSize = ValueKeeper.GetAppTextSize(context);
		StopRun = false;
		wsHelper = new WebServiceHelper(getActivity());
		arItems = new String[] { (getString(R.string.ChoiceProjectName)), (getString(R.string.UpdateApp)), (getString(R.string.ChangePassword)), (getString(R.string.TypeFaceSize)), (getString(R.string.ConnectToServerMethod)), (getString(R.string.image_quality_selector)), (getString(R.string.account)) };
		slide_down = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
		slide_up = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
		slide_down.setAnimationListener(this);
		slide_up.setAnimationListener(this);
		View v = inflater.inflate(R.layout.fragment_setting, container, false);
		final ListView lstItem = (ListView) v.findViewById(R.id.lst_Fragment_Setting);
		final LstSettingAdapter settingAdapter = new LstSettingAdapter();
		lstItem.setAdapter(settingAdapter);
		return v;
	}

	int listViewHeight = 0;

	public static void RefreshProjects(final Activity context, WebServiceHelper wsHelper)
	{
		wsHelper.SendRequest(ValueKeeper.MethodNameProjectList(), new String[] { "CompanyID" }, new Object[] { ValueKeeper.getCompanyID(context, true) }, 1, new RunnableOnCompletion()
		{
			public void run(String[] arResponse)
			{
				final ArrayList<String> lstAllProjectIDs = new ArrayList<String>();
				final Hashtable<String, String> hshProjects = new Hashtable<String, String>();
				for (String prj : arResponse)
				{
					String[] ar = ValueKeeper.Split(prj, ValueKeeper.Sp2);

					lstAllProjectIDs.add(ar[0]);
					hshProjects.put(ar[0], prj);
				}

				Cursor cr = ValueKeeper.GetDBHelper().ReadfromDB(ValueKeeper.getNameTblProjects(), "");
				ArrayList<String> lstCurrentProjectIDs = new ArrayList<String>();

				for (int i = 0; i < cr.getCount(); i++)
				{
					cr.moveToPosition(i);
					String p_ID = cr.getInt(cr.getColumnIndex("P_ID")) + "";
					if (!lstAllProjectIDs.contains(p_ID))
					{
						ValueKeeper.GetDBHelper().DeleteFromDB("tblActivities", "P_ID = " + p_ID);
						ValueKeeper.GetDBHelper().DeleteFromDB("tblLevels", "P_ID = " + p_ID);
						ValueKeeper.GetDBHelper().DeleteFromDB(ValueKeeper.getNameTblProjects(), "P_ID = " + p_ID);
					}
					else
						lstCurrentProjectIDs.add(p_ID);
				}
				cr.close();

				final ArrayList<String> lstNewProjectIDs = new ArrayList<String>();
				final ArrayList<String> lstNewProjects = new ArrayList<String>();
				for (String p_id : lstAllProjectIDs)
					if (!lstCurrentProjectIDs.contains(p_id))
					{
						lstNewProjectIDs.add(p_id);
						lstNewProjects.add(hshProjects.get(p_id));
					}

				context.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (lstNewProjectIDs.size() > 0)
						{
							DialogActivity_Login act = new DialogActivity_Login();
							act.isRefreshProjects = true;

							act.context = context;
							DialogActivity_Login.arProjects = new String[lstNewProjects.size()];
							DialogActivity_Login.arProjects = lstNewProjects.toArray(DialogActivity_Login.arProjects);
							act.wsHelper = new WebServiceHelper(context);
							act.UpdateUserAcccess();
							act.GetLevels(lstNewProjectIDs, wsHelper);
						}
						else
							MessageBox.Show(context, R.string.system_msg, R.string.data_is_up_to_date, null, MessageBox.MessageBoxIcon.OK);
					}
				});
			}
		});
	}

	public class LstSettingAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return arItems.length;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		LayoutInflater inflater;
		View sv = null;

		@Override
		public View getView(final int position, View convertview, ViewGroup parent)
		{
			final ViewHolderSettingAdapter adapter;
			if (convertview == null)
			{
				adapter = new ViewHolderSettingAdapter();
				if (inflater == null)
					inflater = getActivity().getLayoutInflater();

				convertview = inflater.inflate(R.layout.settings_slide_menu_item, null);

				adapter.rlItem = (RelativeLayout) convertview.findViewById(R.id.rl_Adapter_Slider_menu_Setting);

				adapter.vFlipItem = (ViewAnimator) convertview.findViewById(R.id.vFlip_Adaptrer_SliderMenu_Setting);
				adapter.lblItemName = (TextView) convertview.findViewById(R.id.lbl_Adapter_Slider_menu_Setting);
				adapter.imgvItemImage = (ImageView) convertview.findViewById(R.id.imgv_Adapter_Slider_menu_DropDown);
				adapter.imgvItemIcon = (ImageView) convertview.findViewById(R.id.imgv_Adapter_Slider_menu_ItemIcon);
				adapter.lstProject = (ListView) convertview.findViewById(R.id.lst_SliderMenu_Setting_ProjectName);
				adapter.lblCurrentVersion = (TextView) convertview.findViewById(R.id.lbl_Sliding_CurrentVersion);
				adapter.lblNumberCurrentVersion = (TextView) convertview.findViewById(R.id.lbl_Sliding_SizeCurrentVersion);
				adapter.lblVersion = (TextView) convertview.findViewById(R.id.lbl_Sliding_version);
				adapter.lblNumberVersion = (TextView) convertview.findViewById(R.id.lbl_Sliding_number_version);
				adapter.lblVolume = (TextView) convertview.findViewById(R.id.lbl_Sliding_ubdate_volume);
				adapter.lblVolumeSize = (TextView) convertview.findViewById(R.id.lbl_Sliding_update_volume_size);
				adapter.lblComment = (TextView) convertview.findViewById(R.id.lbl_Sliding_update_comment);
				adapter.btnInstall = (Button) convertview.findViewById(R.id.btn_Sliding_update_install);
				adapter.lblCurrentPass = (TextView) convertview.findViewById(R.id.lbl_current_pass);
				adapter.lblNewPass = (TextView) convertview.findViewById(R.id.lbl_newpass);
				adapter.lblRepeatNewpass = (TextView) convertview.findViewById(R.id.lbl_RepeatNewPass);
				adapter.txtCurrentPass = (EditText) convertview.findViewById(R.id.txt_cuttrnt_pass);
				adapter.txtNewPass = (EditText) convertview.findViewById(R.id.txt_newpass);
				adapter.txtRepeatNewpass = (EditText) convertview.findViewById(R.id.txt_RepeatNewPass);
				adapter.btnChangePassOk = (Button) convertview.findViewById(R.id.btn_checkPass_ok);

				adapter.btnChangePassCancel = (Button) convertview.findViewById(R.id.btn_checkpass_cancel);
				adapter.lblTypeFaceSize = (TextView) convertview.findViewById(R.id.lbl_TypeFaceSize);
				adapter.skBarTypeFace = (SeekBar) convertview.findViewById(R.id.skBar_TypeFaceSize);
				adapter.lblContectByInternt = (TextView) convertview.findViewById(R.id.lbl_connectByInternt);
				adapter.lblContectBySms = (TextView) convertview.findViewById(R.id.lbl_connectBySms);
				adapter.rlConnectByInternet = (RelativeLayout) convertview.findViewById(R.id.rl_ConnectByInternet);
				adapter.rlConnectBySms = (RelativeLayout) convertview.findViewById(R.id.rl_ConnectBySms);
				adapter.rdBtnConnectByInternet = (RadioButton) convertview.findViewById(R.id.rdBtn_Internt);

				adapter.rdBtnConnectBySms = (RadioButton) convertview.findViewById(R.id.rdBtn_Sms);
				adapter.lblImageQuality = (TextView) convertview.findViewById(R.id.lblImageQuality);
				adapter.lblImageSize = (TextView) convertview.findViewById(R.id.lblImageSize);
				adapter.lblImageQualityPercent = (TextView) convertview.findViewById(R.id.lblImageQualityPercent);
				adapter.lblImageSizePercent = (TextView) convertview.findViewById(R.id.lblImageSizePercent);

				adapter.skImageQuality = (SeekBar) convertview.findViewById(R.id.skImageQuality);
				adapter.skImageSize = (SeekBar) convertview.findViewById(R.id.skImageSize);

				adapter.btnSignOut = (Button) convertview.findViewById(R.id.btnSignOut);

                convertview.setTag(adapter);
			}
			else
				adapter = (ViewHolderSettingAdapter) convertview.getTag();

			if (getCount() != 0)
			{
				adapter.lblItemName.setTypeface(ValueKeeper.getTypeFace(context));
				adapter.lblItemName.setTextSize(textSize);
				adapter.lblItemName.setText(PersianReshape.reshape(arItems[position]));
				adapter.imgvItemImage.setImageResource(R.drawable.icon_drop_down);
				adapter.vFlipItem.setInAnimation(slide_down);
				adapter.vFlipItem.setOutAnimation(slide_up);

				switch (position)
				{
					case 0:
						adapter.rlItem.setBackgroundColor(getResources().getColor(R.color.lightgreen));
						adapter.imgvItemIcon.setImageResource(R.drawable.icon_select_project);

						lstPackageAdapter = new LstPackageAdapter();
						adapter.lstProject.setAdapter(lstPackageAdapter);

						adapter.lstProject.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

						int listviewHeight = (adapter.lstProject.getMeasuredHeight() * lstPackageAdapter.getCount()) + (lstPackageAdapter.getCount() * adapter.lstProject.getDividerHeight());
						adapter.lstProject.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, listviewHeight));

						break;
					case 1:
						adapter.lblCurrentVersion.setTypeface(ValueKeeper.getTypeFace(context));
						adapter.lblNumberCurrentVersion.setTypeface(ValueKeeper.getTypeFace(context));
						adapter.lblVersion.setTypeface(ValueKeeper.getTypeFace(context));
						adapter.lblNumberVersion.setTypeface(ValueKeeper.getTypeFace(context));
						adapter.lblVolume.setTypeface(ValueKeeper.getTypeFace(context));
						adapter.lblVolumeSize.setTypeface(ValueKeeper.getTypeFace(context));
						adapter.lblComment.setTypeface(ValueKeeper.getTypeFace(context));
						adapter.btnInstall.setTypeface(ValueKeeper.getTypeFace(context));

						adapter.lblCurrentVersion.setText(PersianReshape.reshape(getString(R.string.currentversion)));
						adapter.lblCurrentVersion.setTextSize(textSize);
						adapter.lblNumberCurrentVersion.setText(PersianReshape.reshape(ValueKeeper.getAppVersion(context)));
						adapter.lblNumberCurrentVersion.setTextSize(textSize);
						adapter.lblVersion.setText(PersianReshape.reshape(getString(R.string.version)));
						adapter.lblVersion.setTextSize(textSize);
						adapter.lblVolume.setText(PersianReshape.reshape(getString(R.string.volume)));
						adapter.lblVolume.setTextSize(textSize);

						adapter.btnInstall.setText(PersianReshape.reshape(getString(R.string.install)));
						adapter.lblComment.setTextSize(textSize);
						adapter.btnInstall.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (StopRun)
								{
									File file = new File(ValueKeeper.ApkDirectory);
									file.mkdirs();
									HttpDownloader myApkDownloader = new HttpDownloader(FileAdress, context, ValueKeeper.ApkDirectory, ValueKeeper.apkName + VerName + ".apk", true, false);
									myApkDownloader.StartDownload();
								}
							}
						});
						adapter.rlItem.setBackgroundColor(getResources().getColor(R.color.pink));
						adapter.imgvItemIcon.setImageResource(R.drawable.icon_update);

						break;
					case 2:
						adapter.lblCurrentPass.setText(PersianReshape.reshape(getActivity(), R.string.CurrentPass));
						adapter.lblCurrentPass.setTypeface(ValueKeeper.getTypeFace(getActivity()));
						adapter.lblCurrentPass.setTextSize(textSize);
						adapter.lblNewPass.setText(PersianReshape.reshape(getActivity(), R.string.NewPass));
						adapter.lblNewPass.setTypeface(ValueKeeper.getTypeFace(getActivity()));
						adapter.lblNewPass.setTextSize(textSize);
						adapter.lblRepeatNewpass.setText(PersianReshape.reshape(getActivity(), R.string.RepeatNewPass));
						adapter.lblRepeatNewpass.setTypeface(ValueKeeper.getTypeFace(context));
						adapter.lblRepeatNewpass.setTextSize(textSize);
						adapter.txtCurrentPass.setTypeface(ValueKeeper.getTypeFace(getActivity()));
						adapter.txtCurrentPass.setTextSize(textSize);
						adapter.txtCurrentPass.setFocusableInTouchMode(true);
						adapter.txtNewPass.setTypeface(ValueKeeper.getTypeFace(getActivity()));
						adapter.txtNewPass.setTextSize(textSize);
						adapter.txtNewPass.setFocusableInTouchMode(true);
						adapter.txtRepeatNewpass.setTypeface(ValueKeeper.getTypeFace(getActivity()));
						adapter.txtRepeatNewpass.setTextSize(textSize);
						adapter.txtRepeatNewpass.setFocusableInTouchMode(true);
						adapter.btnChangePassOk.setText(PersianReshape.reshape(getActivity(), R.string.Ok));
						adapter.btnChangePassOk.setTypeface(ValueKeeper.getTypeFace(getActivity()));
						adapter.btnChangePassCancel.setText(PersianReshape.reshape(getActivity(), R.string.Cancel));
						adapter.btnChangePassCancel.setTypeface(ValueKeeper.getTypeFace(getActivity()));
						adapter.btnChangePassOk.setOnClickListener(new View.OnClickListener()
						{
                            @SuppressLint("ShowToast")
                            @Override
							public void onClick(View view)
							{
								oldPass = adapter.txtCurrentPass.getText().toString();
								newPass = adapter.txtNewPass.getText().toString();
								repeatNewPass = adapter.txtRepeatNewpass.getText().toString();
								if (!IsErr())
								{
									wsHelper.SendRequest(ValueKeeper.MethodNameChangePassword(), new String[] { "OldPass", "NewPass" }, new String[] { ValueKeeper.GenerateMD5Hash(oldPass), ValueKeeper.GenerateMD5Hash(newPass) }, 1, new RunnableOnCompletion()
									{
										@Override
										public void run(String[] arResponse)
										{
											if (arResponse[0].equals("1"))
											{
												getActivity().runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														Toast.makeText(context, PersianReshape.reshape(getActivity(), R.string.PasswordChanged), 500).show();

													}
												});
												SharedPrefrencesHelper.setStringPref(getActivity(), "UserName", "");
												SharedPrefrencesHelper.setStringPref(getActivity(), "Password", "");
												ValueKeeper.GetDBHelperGlobal().UpdateDB("tblUsers", new String[] { "Password" }, new String[] { ValueKeeper.GenerateMD5Hash(newPass) }, "UserName ='" + ValueKeeper.getUserName(context) + "'");
												ValueKeeper.setPassword(newPass);

											}
											else if (arResponse[0].equals("0"))
												getActivity().runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														Toast.makeText(context, PersianReshape.reshape(getActivity(), R.string.IncorrectPassword), 500).show();

													}
												});
											else if (arResponse[0].equals("fail"))
												getActivity().runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{

														Toast.makeText(context, PersianReshape.reshape(getActivity(), R.string.Err_PlzTryAgain), 500).show();

													}
												});
											else if (arResponse[0].equals("-2"))
												getActivity().runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{

														Toast.makeText(context, PersianReshape.reshape(getActivity(), R.string.Err_PlzTryAgain), 500).show();

													}
												});
										}
									});
								}
							}

						});
						adapter.btnChangePassCancel.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								adapter.txtCurrentPass.setText("");
								adapter.txtNewPass.setText("");
								adapter.txtRepeatNewpass.setText("");
								adapter.vFlipItem.startAnimation(slide_up);
								adapter.vFlipItem.setVisibility(View.GONE);
							}
						});
						adapter.rlItem.setBackgroundColor(getResources().getColor(R.color.darkYellow));
						adapter.imgvItemIcon.setImageResource(R.drawable.icon_change_pass);
						break;
					case 3:
						adapter.lblTypeFaceSize.setTypeface(ValueKeeper.getTypeFace(getActivity()));
						adapter.lblTypeFaceSize.setTextSize(textSize);
						adapter.lblTypeFaceSize.setText(PersianReshape.reshape(textSize + ""));
						adapter.skBarTypeFace.setMax(7);
						adapter.skBarTypeFace.setProgress(textSize - 17);
						adapter.skBarTypeFace.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
						{
							@Override
							public void onStopTrackingTouch(SeekBar seekBar)
							{

							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar)
							{

							}

							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
							{
								SharedPrefrencesHelper.setIntPref(getActivity(), "TypeFaceSize", progress + 17);
								adapter.lblTypeFaceSize.setText(PersianReshape.reshape((progress + 17) + ""));
								adapter.lblTypeFaceSize.setTextSize(progress + 17);

							}

						});
						adapter.rlItem.setBackgroundColor(getResources().getColor(R.color.gray_setting));
						adapter.imgvItemIcon.setImageResource(R.drawable.icon_typeface);
						break;
					case 4:
						adapter.lblContectByInternt.setTypeface(ValueKeeper.getTypeFace(getActivity()));
						adapter.lblContectByInternt.setTextSize(textSize);
						adapter.lblContectByInternt.setText(PersianReshape.reshape(getActivity(), R.string.Internet));
						adapter.lblContectBySms.setTypeface(ValueKeeper.getTypeFace(getActivity()));
						adapter.lblContectBySms.setTextSize(textSize);
						adapter.lblContectBySms.setText(PersianReshape.reshape(getActivity(), R.string.Sms));

						if (SharedPrefrencesHelper.getStringPref(getActivity(), "SendMethod", "Internet").equals("Internet"))
						{
							adapter.rdBtnConnectByInternet.setChecked(true);
							adapter.rdBtnConnectBySms.setChecked(false);
						}
						else
						{
							adapter.rdBtnConnectBySms.setChecked(true);
							adapter.rdBtnConnectByInternet.setChecked(false);
						}

						adapter.rlConnectByInternet.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								adapter.rdBtnConnectByInternet.setChecked(true);
								adapter.rdBtnConnectBySms.setChecked(false);
								SharedPrefrencesHelper.setStringPref(getActivity(), "SendMethod", "Internet");

							}
						});
						adapter.rlConnectBySms.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								adapter.rdBtnConnectBySms.setChecked(true);
								adapter.rdBtnConnectByInternet.setChecked(false);

								SharedPrefrencesHelper.setStringPref(getActivity(), "SendMethod", "Sms");

							}
						});

						adapter.rdBtnConnectByInternet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
						{
							@Override
							public void onCheckedChanged(CompoundButton view, boolean isChecked)
							{
								if (isChecked)
								{
									adapter.rdBtnConnectBySms.setChecked(false);
									SharedPrefrencesHelper.setStringPref(getActivity(), "SendMethod", "Internet");
								}
							}
						});

						adapter.rdBtnConnectBySms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
						{
							@Override
							public void onCheckedChanged(CompoundButton view, boolean isChecked)
							{
								if (isChecked)
								{
									adapter.rdBtnConnectByInternet.setChecked(false);
									SharedPrefrencesHelper.setStringPref(getActivity(), "SendMethod", "Sms");
								}
							}
						});

                        adapter.rlItem.setBackgroundColor(getResources().getColor(R.color.blue1));
						adapter.imgvItemIcon.setImageResource(R.drawable.icon_connect_server);
						break;
					case 5:
						adapter.lblImageQuality.setText(PersianReshape.reshape(getActivity(), R.string.image_quality));
						adapter.lblImageQuality.setTextSize(textSize);
						adapter.lblImageQuality.setTypeface(ValueKeeper.getTypeFace(getActivity()));

						adapter.lblImageSize.setText(PersianReshape.reshape(getActivity(), R.string.image_size));
						adapter.lblImageSize.setTextSize(textSize);
						adapter.lblImageSize.setTypeface(ValueKeeper.getTypeFace(getActivity()));

						adapter.lblImageQualityPercent.setText(ValueKeeper.ImageQualityPercent + "%");
						adapter.lblImageQualityPercent.setTextSize(textSize);
						adapter.lblImageQualityPercent.setTypeface(ValueKeeper.getTypeFace(getActivity()));

						adapter.lblImageSizePercent.setText(ValueKeeper.ImageSizePercent + "%");
						adapter.lblImageSizePercent.setTextSize(textSize);
						adapter.lblImageSizePercent.setTypeface(ValueKeeper.getTypeFace(getActivity()));

						adapter.skImageQuality.setProgress(ValueKeeper.ImageQualityPercent);
						adapter.skImageSize.setProgress(ValueKeeper.ImageSizePercent);

						adapter.skImageQuality.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
						{
							@Override
							public void onStopTrackingTouch(SeekBar seekBar)
							{

							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar)
							{

							}

							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
							{
								ValueKeeper.ImageQualityPercent = progress;
								adapter.lblImageQualityPercent.setText(ValueKeeper.ImageQualityPercent + "%");

							}

						});

						adapter.skImageSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
						{
							@Override
							public void onStopTrackingTouch(SeekBar seekBar)
							{

							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar)
							{

							}

							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
							{
								ValueKeeper.ImageSizePercent = progress;
								adapter.lblImageSizePercent.setText(ValueKeeper.ImageSizePercent + "%");

							}

						});

						adapter.rlItem.setBackgroundColor(getResources().getColor(R.color.magneta));
						adapter.imgvItemIcon.setImageResource(R.drawable.ic_camera_wh);
						break;

					case 6:
						adapter.btnSignOut.setText(PersianReshape.reshape(context, R.string.sign_out));
						adapter.btnSignOut.setTypeface(ValueKeeper.getTypeFace(context));

						adapter.btnSignOut.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								MessageBox.Show(context, R.string.sign_out, R.string.are_you_sure, MessageBox.MessageBoxButtons.YesNo, new Runnable()
								{

									@Override
									public void run()
									{
										SharedPrefrencesHelper.setStringPref(context, "UserName", "");
										SharedPrefrencesHelper.setStringPref(context, "Password", "");
										ValueKeeper.ResetAllStaticVariables();
										getActivity().finish();

									}
								}, null, null, MessageBox.MessageBoxIcon.Question);

							}
						});

						break;
				}
			}

			final ViewHolderSettingAdapter fadapter = adapter;
			convertview.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (fadapter.vFlipItem.getVisibility() == View.GONE)
					{
						if (position == 1)
						{
							wsHelper.SendRequest(ValueKeeper.MethodNameCheckUpdate(), new String[] { "AppName" }, new String[] { getString(R.string.app_name) }, 1, new RunnableOnCompletion()
							{
								@Override
								public void run(String[] arResponse)
								{
									if (arResponse[1].equalsIgnoreCase("NoData"))
									{
										getActivity().runOnUiThread(new Runnable()
										{

											@Override
											public void run()
											{
												Toast.makeText(context, PersianReshape.reshape(context, R.string.your_app_is_up_to_date), Toast.LENGTH_SHORT).show();
												fadapter.lblComment.setText(PersianReshape.reshape(context, R.string.your_app_is_up_to_date));
												fadapter.btnInstall.setEnabled(false);
												fadapter.btnInstall.setTextColor(context.getResources().getColor(R.color.lightgray));

											}
										});

									}
									else
									{
										// Versions are compared part by part as numbers
										VerName = arResponse[0];
										String[] arNewVersion = ValueKeeper.Split(VerName, '.');

										String[] arCurrentVersion = ValueKeeper.Split(ValueKeeper.getAppVersion(context), '.');
										if (!FragmentActivity_Main.isNewerVersion(arNewVersion, arCurrentVersion))
										{
											getActivity().runOnUiThread(new Runnable()
											{

												@Override
												public void run()
												{
													Toast.makeText(context, PersianReshape.reshape(context, R.string.your_app_is_up_to_date), Toast.LENGTH_SHORT).show();
													fadapter.lblComment.setText(PersianReshape.reshape(context, R.string.your_app_is_up_to_date));
													fadapter.btnInstall.setEnabled(false);
													fadapter.btnInstall.setTextColor(context.getResources().getColor(R.color.lightgray));

												}
											});
										}
										else
										{
											try
											{
												FileAdress = ValueKeeper.BaseServerURL + "/" + arResponse[1];
											}
											catch (Exception e)
											{
												e.printStackTrace();
											}
											try
											{
												Desc = arResponse[2];
											}
											catch (Exception e)
											{
												Desc = PersianReshape.reshape(context.getResources().getString(R.string.FindNewVerstion));
											}

											getActivity().runOnUiThread(new Runnable()
											{

												@Override
												public void run()
												{
													fadapter.lblNumberVersion.setText(PersianReshape.reshape(VerName));
													fadapter.lblNumberVersion.setTextSize(textSize);
													fadapter.lblComment.setText(PersianReshape.reshape(Desc));
												}
											});
											StopRun = true;
											new Thread(new Runnable()
											{
												public void run()
												{
													final double apkSize = GetApkSize(FileAdress);
													getActivity().runOnUiThread(new Runnable()
													{

														@Override
														public void run()
														{
															fadapter.lblVolumeSize.setText(PersianReshape.reshape(String.valueOf(apkSize)) + "Mb ");
															fadapter.lblVolumeSize.setTextSize(textSize);
														}
													});
												}
											}).start();

										}
									}
								}
							});
						}
						fadapter.vFlipItem.setDisplayedChild(position);
						fadapter.vFlipItem.setVisibility(View.VISIBLE);
						fadapter.vFlipItem.startAnimation(slide_down);
					}
					else
					{
						fadapter.vFlipItem.startAnimation(slide_up);
						fadapter.vFlipItem.setVisibility(View.GONE);
					}
				}
			});
			return convertview;
		}
	}

	public static class ViewHolderSettingAdapter
	{
		public int id;
		public RelativeLayout rlItem;
		public ViewAnimator vFlipItem;
		public TextView lblItemName;
		public ImageView imgvItemImage;
		public ImageView imgvItemIcon;
		public ListView lstProject;
		public TextView lblCurrentVersion;
		public TextView lblNumberCurrentVersion;
		public TextView lblVersion;
		public TextView lblNumberVersion;
		public TextView lblVolume;
		public TextView lblVolumeSize;
		public TextView lblComment;
		public Button btnInstall;

		// changePass
		public TextView lblCurrentPass;
		public TextView lblNewPass;
		public TextView lblRepeatNewpass;
		public EditText txtCurrentPass;
		public EditText txtNewPass;
		public EditText txtRepeatNewpass;
		public Button btnChangePassOk;
		public Button btnChangePassCancel;

		// typeFace
		public TextView lblTypeFaceSize;
		public SeekBar skBarTypeFace;

		// ConnectToServer
		public TextView lblContectByInternt;
		public RelativeLayout rlConnectByInternet;
		public RelativeLayout rlConnectBySms;
		public TextView lblContectBySms;
		public RadioButton rdBtnConnectByInternet;
		public RadioButton rdBtnConnectBySms;

		// ImageQuality
		public TextView lblImageQuality;
		public SeekBar skImageQuality;
		public TextView lblImageQualityPercent;
		public TextView lblImageSize;
		public SeekBar skImageSize;
		public TextView lblImageSizePercent;

		// SignOut
		public Button btnSignOut;
	}

	public class LstPackageAdapter extends BaseAdapter
	{
		@SuppressWarnings("unchecked")
		@Override
		public int getCount()
		{
			return getArguments().getSerializable("ArProjects") != null ? ((ArrayList<ProjectItem>) getArguments().getSerializable("ArProjects")).size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		LayoutInflater inflater;
		View sv = null;

		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertview, ViewGroup parent)
		{
			ViewHolder holder = new ViewHolder();
			View view1;
			if (inflater == null)
				inflater = getActivity().getLayoutInflater();

			if (((ArrayList<ProjectItem>) getArguments().getSerializable("ArProjects")).get(position).P_ID < 0)
			{
				view1 = inflater.inflate(R.layout.projects_list_item_update, null);
				Button btnRefreshProjectsList = (Button) view1.findViewById(R.id.btnRefreshProjects);
				btnRefreshProjectsList.setText(PersianReshape.reshape(context, R.string.update_projects_list));
				btnRefreshProjectsList.setTypeface(ValueKeeper.getTypeFace(context));
				btnRefreshProjectsList.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Fragment_RightSlideMenu.RefreshProjects(getActivity(), wsHelper);
					}
				});
			}
			else
			{
				view1 = inflater.inflate(R.layout.projects_list_item, null);
				holder.lblProjectName = (TextView) view1.findViewById(R.id.lbl_adapter_project);
				holder.rdBtnSelectProject = (RadioButton) view1.findViewById(R.id.rdBtn_adapter_project);
				holder.rlSelectProject = (RelativeLayout) view1.findViewById(R.id.rl_adapter_project);
				view1.setTag(holder);

				if (getCount() != 0)
				{
					holder.lblProjectName.setTypeface(ValueKeeper.getTypeFace(context));
					holder.lblProjectName.setTextSize(ValueKeeper.GetAppTextSize(context));
					holder.lblProjectName.setText(PersianReshape.reshape(((ArrayList<ProjectItem>) getArguments().getSerializable("ArProjects")).get(position).P_Name));
					holder.lblProjectName.setTextSize(textSize);
				}
				holder.rdBtnSelectProject.setChecked(((ArrayList<ProjectItem>) getArguments().getSerializable("ArProjects")).get(position).P_ID == ValueKeeper.getProjectID(context, true));
				holder.rdBtnSelectProject.setTag(position);
				holder.lblProjectName.setTag(position);

				holder.rdBtnSelectProject.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						int p_id = ((ArrayList<ProjectItem>) getArguments().getSerializable("ArProjects")).get(position).P_ID;

						String p_name = ((ArrayList<ProjectItem>) getArguments().getSerializable("ArProjects")).get(position).P_Name;

						ValueKeeper.UpdateCurrentProjectInfo(context, p_id, p_name);
						ValueKeeper.RefreshAllProjectInfo(context);
						notifyDataSetInvalidated();
						((FragmentActivity_Main) getActivity()).lblSubTitleInActionBar.setText(PersianReshape.reshape(context, R.string.Project) + " : " + PersianReshape.reshape(ValueKeeper.getProjectName(context, true)));

					}
				});

				holder.lblProjectName.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						int p_id = ((ArrayList<ProjectItem>) getArguments().getSerializable("ArProjects")).get(position).P_ID;

						String p_name = ((ArrayList<ProjectItem>) getArguments().getSerializable("ArProjects")).get(position).P_Name;

						ValueKeeper.UpdateCurrentProjectInfo(context, p_id, p_name);
						ValueKeeper.RefreshAllProjectInfo(context);

						notifyDataSetInvalidated();

						((FragmentActivity_Main) getActivity()).lblSubTitleInActionBar.setText(PersianReshape.reshape(context, R.string.Project) + " : " + PersianReshape.reshape(ValueKeeper.getProjectName(context, true)));

					}
				});
			}

			return view1;
		}
	}

	public static class ViewHolder
	{
		public int id;
		public TextView lblProjectName;
		public RadioButton rdBtnSelectProject;
		public RelativeLayout rlSelectProject;
	}

	String oldPass = "";
	String newPass = "";
	String repeatNewPass = "";

	@SuppressLint("ShowToast")
	private boolean IsErr()
	{
		if (oldPass.equals(""))
			Toast.makeText(getActivity(), PersianReshape.reshape(getActivity(), R.string.Err_PlzEnterOldPass), 500).show();

		else if (newPass.equals(""))
			Toast.makeText(getActivity(), PersianReshape.reshape(getActivity(), R.string.Err_PlzEnterNewPass), 500).show();

		else if (newPass.length() < 4)
			Toast.makeText(getActivity(), PersianReshape.reshape(getActivity(), R.string.Err_ShortPassLength), 500).show();

		else if (newPass.contains("|"))
			Toast.makeText(getActivity(), PersianReshape.reshape(getActivity(), R.string.Err_InvalidChar), 500).show();

		else if (repeatNewPass.equals(""))
			Toast.makeText(getActivity(), PersianReshape.reshape(getActivity(), R.string.Err_PlzEnterRepeatNewPass), 500).show();

		else if (!newPass.equals(repeatNewPass))
			Toast.makeText(getActivity(), PersianReshape.reshape(getActivity(), R.string.Err_PassNotEqualRepeat), 500).show();

		else
			return false;
		return true;
	}

	WebServiceHelper wsHelper;
	boolean StopRun;
	String VerName = "";
	String FileAdress = "";
	String Desc = "";

	public double GetApkSize(String Inputurl)
	{
		double Max = 0;
		try
		{
			URL url = new URL(Inputurl);

			URLConnection conection = url.openConnection();
			conection.connect();
			int lenghtOfFile = conection.getContentLength();
			Max = Math.round((float) lenghtOfFile / (float) (1024 * 1024) * 100.0f) / 100.0;
		}
		catch (Exception e)
		{
		}
		return Max;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		if (animation == slide_down)
		{}
		else if (animation == slide_up)
		{}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{}

	@Override
	public void onAnimationStart(Animation animation)
	{}

	private void deleteFile(String inputPath, String inputFile)
	{
		try
		{
			new File(inputPath + "/" + inputFile).delete();
		}
		catch (Exception e)
		{
			Log.e("tag", e.getMessage());
		}
	}
}
