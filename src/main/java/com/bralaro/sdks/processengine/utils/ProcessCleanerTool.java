/*
 * Runs one memory-cleaning pass. start() checks for a listener and a 10-second throttle, then
 * builds a ProcessScanFacede whose callback counts each checked process, sums its memory and
 * passes it to ProcessUtils.killAsync. On finish, the callback works out the released figure,
 * stores the clean time through ProcessSPUtil and reports one shared ProcessCleanModel. setNotify
 * must be called before start.
 */
package com.bralaro.sdks.processengine.utils;

import android.content.Context;

import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.processengine.ProcessCleanModel;
import com.bralaro.sdks.processengine.ProcessModel;
import com.bralaro.sdks.processengine.middileware.IProcessScanNotify;
import com.bralaro.sdks.processengine.middileware.ProcessScanFacede;
import com.bralaro.sdks.processengine.middileware.ProcessScanSetting;

public class ProcessCleanerTool
{
    /**
     * Receives the result of a pass, either synchronously from start() when throttled or from the
     * scan finish callback.
     */
    public interface ICleanerToolNotify
    {
        public void finishClean(ProcessCleanModel iResult);
    }

    private ProcessScanFacede mProcessScanEngine = null;

    private ProcessScanSetting mProcessScanSetting = null;

    /**
     * Reused across runs and returned by getProcessCleanModel, so it holds the latest outcome.
     */
    private ProcessCleanModel mReturnModel = new ProcessCleanModel();

    private long mPreClearMemory = 0L;
    private long mFinishClearMemory = 0L;
    private int mClearCount = 0;
    /**
     * Sum of getMemory() over checked processes, preferred over the before/after difference when
     * reporting.
     */
    private long mEngineClearMemory = 0L;

    private int mScanType = 2;
    private int mFromType = ProcessScanSetting.FROM_TYPE_UNKNOWN;

    private ICleanerToolNotify mNotify = null;

    public ProcessCleanerTool(int fromtype)
    {
        mFromType = fromtype;
    }

    public void setNotify(ICleanerToolNotify notify)
    {
        mNotify = notify;
    }

    public void setScanType(int type)
    {
        mScanType = type;
    }

    public ProcessCleanModel getProcessCleanModel()
    {
        return mReturnModel;
    }

    /**
     * Returns -1 without calling the listener when none is set, -2 after reporting TIMELIMIT, and
     * 0 once a scan has started; the outcome then arrives through finishClean.
     */
    public int start()
    {
        int result = 0;
    	
        if (null == mNotify)
        {
            mReturnModel.setResultCode(ProcessCleanModel.FAIL);
            result = -1;
        }
        else
        {
        	Context context = BralaRoSDK.getInstance().getActivity().getApplicationContext();
            // Refuse a new clean within 10 seconds of the last one
            if (Math.abs(System.currentTimeMillis() - ProcessSPUtil.getCleanTime()) < 10000L)
            {
                mReturnModel.setResultCode(ProcessCleanModel.TIMELIMIT);
                mNotify.finishClean(mReturnModel);
                result = -2;
            }
            else
            {
                // The engine is built here and dropped in the finish callback, so each later run
                // rebuilds the setting with the current scan type and from type.
                if (null == mProcessScanEngine)
                {
                    mProcessScanEngine = new ProcessScanFacede();
                    mProcessScanSetting = new ProcessScanSetting();
                    mProcessScanSetting.EnabledGetMemmory = true;
                    mProcessScanSetting.ScanType = mScanType;
                    mProcessScanSetting.FromType = mFromType;
                    mProcessScanEngine.setProcessScanNotify(new IProcessScanNotify()
                    {
                        @Override
                        public void notifyScanProcessItem(ProcessModel processModel)
                        {
                            // Only processes the scan marked as checked are counted and killed;
                            // e.g. checked items of 30 and 20 give a count of 2 and 50.
                            if (processModel.isChecked())
                            {
                                mClearCount++;
                                mEngineClearMemory += processModel.getMemory();

                                ProcessUtils.killAsync(processModel);
                            }
                        }

                        @Override
                        public void notifyScanProcessFinish()
                        {
                            mFinishClearMemory = ProcessInfoHelper.getAvailableMemoryByte();
                            long realReleaseMemory = mEngineClearMemory;
                            // The free-memory difference is used only when the summed figure is
                            // negative; e.g. 100 before and 150 after gives 50.
                            if (realReleaseMemory < 0L)
                            {
                                realReleaseMemory = mFinishClearMemory - mPreClearMemory;
                            }

                            // Any figure of 5 or less, including 0 or a negative difference, is
                            // reported as 5.
                            if (realReleaseMemory <= 5L)
                            {
                                realReleaseMemory = 5L;
                            }

                            // Stamping the time here means the throttle counts from the end of a
                            // scan, not its start.
                            ProcessSPUtil.setCleanTime(System.currentTimeMillis());

                            mReturnModel.setResultCode(mClearCount == 0 ? ProcessCleanModel.ZERO_PROCESS : ProcessCleanModel.SUCCESS);
                            mReturnModel.setKillProcessesCount(mClearCount);
                            mReturnModel.setReleaseMemory(realReleaseMemory);

                            if (null != mProcessScanEngine)
                            {
                                mProcessScanEngine = null;
                            }

                            if (null != mNotify)
                            {
                                mNotify.finishClean(mReturnModel);
                            }
                        }
                    });
                }

                // Baseline for the fallback release figure in the finish callback; this run's
                // figures start from zero.
                mPreClearMemory = ProcessInfoHelper.getAvailableMemoryByte();
                mClearCount = 0;
                mEngineClearMemory = 0L;

                mProcessScanEngine.setProcessScanSetting(mProcessScanSetting);
                mProcessScanEngine.startScan(context);
            }
        }
        
        return result;
    }
}
