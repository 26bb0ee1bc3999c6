/*
 * Runs a process scan through ProcessScanEngine and turns the engine's per-process records into
 * one ProcessModel per package for a listener. A caller supplies a ProcessScanSetting, which is
 * converted to the engine's ProcessSetting, and a listener; scan() also needs a context. startScan
 * delivers results through the engine callback, while scan() blocks and handles them on the
 * calling thread. handleScanFinish merges records by first package name, then adds running-service
 * data, memory and advisory flags to each model before notifying. The running-service list is
 * cached for one finish pass; the ActivityManager is cached for the life of the facade.
 */
package com.bralaro.sdks.processengine.middileware;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.processengine.ProcessAdvInfo;
import com.bralaro.sdks.processengine.ProcessInfo;
import com.bralaro.sdks.processengine.ProcessModel;
import com.bralaro.sdks.processengine.ProcessSetting;
import com.bralaro.sdks.processengine.scan.IProcessScan;
import com.bralaro.sdks.processengine.scan.ProcessScanEngine;
import com.bralaro.sdks.processengine.utils.ProcessInfoHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProcessScanFacede {

	/**
	 * Upper bound passed to getRunningServices, so at most 256 running services are matched
	 * against the models.
	 */
	static final int MAX_SCAN_SERVICE = 256;
	static final int QUICK_COUNT = 9;
	static final int QUICK_SCAN_IDEL = 350;
	
	
	//进程扫描状态
	public final static int PROC_SCAN_FINISH = 1;  //扫描全部结束
	public final static int PROC_SCAN_RESULT = 2;  //进程扫描结果
	
	public final static int PROC_SCAN_STATUS = 4; // 扫描状态更新
	public final static int PROC_SCAN_PROGRESS_START = 5; // 扫描真实进度开始
	public final static int PROC_SCAN_PROGRESS_STEP = 6; // 扫描实际进度更新
	
	public void setProcessScanNotify(IProcessScanNotify pn){
		mProcessScanNotify = pn;
	}
	
	/**
	 * A null setting is ignored and the previous one stays. Engine options are copied now, so
	 * later edits to the same object do not reach the engine until this is called again. Flags
	 * read by the facade itself, such as NeedHideAllCheckedApp, are read from the stored object
	 * when results are handled.
	 */
	public void setProcessScanSetting(ProcessScanSetting sn){
		if (sn != null){
			mSetting = sn;
			mSettingToEngine = convert(sn);
		}
	}
	
	public void startScan(Context ctx){
		startScanInternal(ctx);
	}
	
	/**
	 * Builds a fresh engine for every scan and initializes it before scanning. Only onScanFinish
	 * acts; the start and progress callbacks do nothing.
	 */
	private void startScanInternal(Context ctx){
		mProcScan = new ProcessScanEngine();
		mProcScan.initialize(ctx, mSettingToEngine);
		
        mProcScan.scan(new IProcessScan.IScanCallback() {
			
			@Override
			public void onScanStart(final int processCount) {
				
			}
			
			@Override
			public void onScanProgress(final ProcessInfo info) {
				
			}
			
			@Override
			public void onScanFinish(final List<ProcessInfo> results) {
				handleScanFinish(results);
			}
		});
	}
	
	/**
	 * Requires BralaRoSDK to have a current activity, because the context comes from it. Each
	 * model gets service data and advisory flags before cleanInnerObject is called. That order
	 * matters because getProcessModelAdvInfo reads the model's inner list. The cached service list
	 * is cleared at the end, so the next scan fetches a fresh one.
	 */
	private void handleScanFinish(List<ProcessInfo> results){
		Context ctx = BralaRoSDK.getInstance().getActivity().getApplicationContext();
		HashMap<String,ProcessModel> toShowList = new HashMap<String,ProcessModel>();
		mergeProcessModelList(results,toShowList);
		if ((toShowList != null) && (toShowList.size() > 0)){
			for (ProcessModel model : toShowList.values()){
				addServiceInfo(ctx,model);
				addSpecialProcessModelProperty(model);
				
				releaseInnerObject(model);
				if (mProcessScanNotify != null)
					mProcessScanNotify.notifyScanProcessItem(model);
			}
		}
		
		if (mProcessScanNotify != null)
			mProcessScanNotify.notifyScanProcessFinish();
		cleanServiceList();
	}
	
	/**
	 * Converts each record whose first package name lacks the excluded prefix. Returns null, not
	 * an empty list, when src is null or empty.
	 */
	private List<ProcessModel> getIdleTask(List<ProcessInfo> src){
		List<ProcessModel>  uiModels = null;
		if (src != null && src.size() !=0){
			uiModels = new ArrayList<ProcessModel>();
			for(ProcessInfo info:src){
				if (info.pkgList != null && info.pkgList.size() > 0 && !info.pkgList.get(0).startsWith("com.cleanmaster.")){
					ProcessModel pm = convert(info);
					if (pm != null){
						uiModels.add(pm);
					}
				}
			}
		}
		return uiModels;
	}
	
	/**
	 * Keys on the first package name, so several processes of one package fold into one model.
	 * With NeedHideAllCheckedApp set, only records with cleanSuggest 1 are kept. The last kept
	 * record decides the checked state and clean strategy; for example, suggestions 0 then 1 leave
	 * the model unchecked.
	 */
	private void mergeProcessModelList(List<ProcessInfo> src,HashMap<String,ProcessModel> toShowList){
		if (src != null && src.size() !=0){
			for(ProcessInfo info:src){
				if (info != null && info.pkgList != null && info.pkgList.size() > 0){
					String key = info.pkgList.get(0);				
					// A whitelisted record drops any model built so far for the package. A later
					// non-whitelisted record starts a new model for it.
					if (info.cleanSuggest == 2){//白名单
						toShowList.remove(key);
					} else {
						
						if (mSetting != null && mSetting.NeedHideAllCheckedApp && info.cleanSuggest != 1)//不显示所有非推荐清理的列表
							continue;
						
						ProcessModel pm = toShowList.get(key);
						if (pm == null){
							pm = convert(info);
						} else {
							mergeProcessModel(info,pm);
						}
						
						pm.setChecked(info.cleanSuggest == 0);
						pm.setCleanStrategy(info.cleanStrategy);
						toShowList.put(key, pm);
					}
				}
			}
		}
	}
	
	private void releaseInnerObject(ProcessModel pm){
		if (pm != null){
			pm.cleanInnerObject();
		}
	}
	
	/**
	 * Counts running services whose package equals the model's package. recentLastActivityTime
	 * holds the value of the last match in list order. A foreground service whose ServiceInfo was
	 * found is added as a component when exported with no permission; otherwise it sets the kill
	 * level to WITH_ROOT. A failed lookup is swallowed, and that service is only counted.
	 */
	private void addServiceInfo(Context ctx,ProcessModel pm){
		List<ActivityManager.RunningServiceInfo> services = getServiceList();
		if (services != null && pm != null){
			int runningServicesCount = 0;
			long recentLastActivityTime = 0;
			for (ActivityManager.RunningServiceInfo service:services){
				if (service.service.getPackageName().equals(pm.getPkgName())){
					runningServicesCount++;
					recentLastActivityTime = service.lastActivityTime;
					ServiceInfo serviceInfo = null;
					try {
						serviceInfo = ctx.getPackageManager().getServiceInfo(service.service, 0);
					} catch (Exception e){}
					if (service.foreground && serviceInfo != null){
						if (serviceInfo.exported && TextUtils.isEmpty(serviceInfo.permission)){
							pm.addServComponent(service.service);
						} else {
							pm.setKillLevel(ProcessModel.KILL_LEVEL.WITH_ROOT);
						}
					}
				}
			}
			// Runs even with no match, storing a count of 0 and a time of 0.
			pm.setServicesCount(runningServicesCount);
			pm.setRecentestlastActivityTime(recentLastActivityTime);
		}
	}
	private List<ActivityManager.RunningServiceInfo> mServiceList = null;
	/**
	 * Fetched on first use and shared by all models in one finish pass, so getRunningServices is
	 * queried once per pass rather than once per model.
	 */
	private List<ActivityManager.RunningServiceInfo> getServiceList(){
		if (mServiceList == null){			
			mServiceList = ((ActivityManager) BralaRoSDK.getInstance().getActivity().getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(MAX_SCAN_SERVICE);
		}
		return mServiceList;
	}
	private void cleanServiceList(){
		mServiceList = null;
	}

	/**
	 * Does nothing without a setting. Memory comes from ProcessInfoHelper for the model's pid list
	 * only when EnabledGetMemmory is set. Tags from all merged records are checked: ACCOUT with
	 * status 0 and UNUESD_SERVICE with status 1 enable the flexible whitelist check.
	 * ABNORMAL_MEMORY and CLOUD_CONTROL mark the model only when the matching setting flag is on.
	 */
	private void addSpecialProcessModelProperty(ProcessModel pm){
		if (mSetting != null){
			if (mSetting.EnabledGetMemmory){
				long memory = ProcessInfoHelper.getProcessMemory(getAm(), pm.getPidList());
				pm.setMemory(memory);
			}
			
			ArrayList<ProcessAdvInfo> advInfos = getProcessModelAdvInfo(pm);
			if (advInfos != null && advInfos.size() > 0){
				for (ProcessAdvInfo advInfo:advInfos){
					if (!TextUtils.isEmpty(advInfo.description)){
						if (advInfo.description.equals(ProcessAdvInfo.ACCOUT) && advInfo.status == 0){
							pm.setNeedCheckFlexibleWhiteList(true,advInfo.status);
						}else if (advInfo.description.equals(ProcessAdvInfo.UNUESD_SERVICE) && advInfo.status == 1){
							pm.setNeedCheckFlexibleWhiteList(true);
						}
						if (mSetting.NeedCheckMemoryAbnormal && advInfo.description.equals(ProcessAdvInfo.ABNORMAL_MEMORY)){
							pm.setAbnormal(true);
						}
						if (mSetting.NeedCheckMemoryControlerEx && advInfo.description.equals(ProcessAdvInfo.CLOUD_CONTROL)){
							pm.setMemoryCheckEx(true);
						}
					}
				}
			}
		}
	}
	
	private ActivityManager mAm = null;
	/**
	 * Created on first use from the SDK activity's application context, then reused.
	 */
	private ActivityManager getAm(){
		if (mAm != null)
			return mAm;
		else{
			mAm = (ActivityManager) BralaRoSDK.getInstance().getActivity().getApplicationContext()
					.getSystemService(Context.ACTIVITY_SERVICE);
			return mAm;
		}
	}
	/**
	 * Adds the new record's pid and OOM value and appends the record to the inner list. Package
	 * name, uid and app flags stay as set from the first record.
	 */
	private void mergeProcessModel(ProcessInfo src,ProcessModel dst){ 
		dst.addPid(src.pid);
		dst.addOOM(src.oom);
		addInnerObject(dst,src);
	}
	
	private IProcessScanNotify mProcessScanNotify = null;
	
	private IProcessScan mProcScan;
	private ProcessScanSetting mSetting = null;
	private ProcessSetting mSettingToEngine = new ProcessSetting();
	
	/**
	 * Always requests a normal scan, leaving quickCount at 0 and the extension list empty. For
	 * example, ScanType 0x11 has bit 0x10 set, so checkLastApp becomes true.
	 */
	private ProcessSetting convert(ProcessScanSetting setting){
		ProcessSetting ps = new ProcessSetting();
		ps.scanType = ProcessSetting.SCANTYPE_NORMAL;
		ps.checkCloudControl = setting.NeedCheckMemoryControlerEx;
		ps.checkAbnormalMemory = setting.NeedCheckMemoryAbnormal;
		ps.checkLastApp = ProcessScanDefine.isLastAppIgnore(setting.ScanType);
		return ps;
	}
	
	/**
	 * Returns null when the record has no package name. If the package lookup fails, app flags and
	 * type stay unset.
	 */
	private ProcessModel convert(ProcessInfo pi){
		ProcessModel pm =null;
		if (pi != null && pi.pkgList != null && pi.pkgList.size() != 0){
			pm = new ProcessModel();
			String pkgName = pi.pkgList.get(0);
			
			pm.setPkgName(pkgName);
			pm.setUid(pi.uid);
			pm.addPid(pi.pid);
			Context ctx = BralaRoSDK.getInstance().getActivity().getApplicationContext();
			ApplicationInfo ai = getApplicationInfo(ctx, pkgName);
			if (ai != null){
				pm.setAppFlags(ai.flags);
				// 系统应用为4，普通应用为2
				pm.type = ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? 4 : 2; 
			}
					
			pm.addOOM(pi.oom);
			addInnerObject(pm,pi);
		}
		return pm;
	}
 
	
	/**
	 * Any exception from the lookup, such as a package that is not installed, yields null.
	 */
	private static ApplicationInfo getApplicationInfo(Context ctx,String pkgName){
		try{
			PackageInfo pkgInfo =  ctx.getPackageManager().getPackageInfo(pkgName, 0);
			if (pkgInfo != null)
				return pkgInfo.applicationInfo;
		} catch(Exception e){}
		return null;
	}
	
	/**
	 * The model's inner object is treated as the list of ProcessInfo records merged into it. A
	 * missing or non-list value is replaced by a new list holding only this record.
	 */
	private void addInnerObject(ProcessModel pm,ProcessInfo pi){
		Object obj = pm.getInnerObject();
		List<ProcessInfo> lp = null;
		if (obj != null && obj instanceof List){
			lp = (List<ProcessInfo>)obj;
		} else {
			lp = new ArrayList<ProcessInfo>();
		}
		lp.add(pi);
		pm.SetInnerObject(lp);
	}
	
	/**
	 * Concatenates the advanceInfo of every merged record in order and keeps duplicates. Returns
	 * null when no record has any tags.
	 */
	private ArrayList<ProcessAdvInfo> getProcessModelAdvInfo(ProcessModel pm){
		ArrayList<ProcessAdvInfo> advanceInfo = null;
		Object obj = pm.getInnerObject();
		if (obj != null && obj instanceof List){
			List<ProcessInfo> lp = (List<ProcessInfo>)obj;
			
			for (ProcessInfo info:lp){
				if (info.advanceInfo != null && info.advanceInfo.size() > 0){
					if (advanceInfo == null){
						advanceInfo = new ArrayList<ProcessAdvInfo>();
					}
					advanceInfo.addAll(info.advanceInfo);
				}
			}
		}
		
		return advanceInfo;
	}

	/**
	 * Forwards to the engine of the most recent scan. Has no effect before any scan has started.
	 */
	public void notifyStop(){
		if (mProcScan != null){
			mProcScan.notifyStop();
		}
	}
	
	
	/**
	 * 同步扫描
	 * @return 是否成功开启扫描
	 */
	public boolean scan(){
		boolean result = false;
		if (mContext != null){
			mProcScan = new ProcessScanEngine();
			mProcScan.initialize(mContext, mSettingToEngine);
			
			List<ProcessInfo> results = mProcScan.scanSync();
			handleScanFinish(results);
			result = true;
		}
		return result;
	}
	
	private Context mContext = null;
	public void setContext(Context context){
		mContext = context;
	}
	
	interface QuickScanControl
	{
		void whenDone();
	}
}
