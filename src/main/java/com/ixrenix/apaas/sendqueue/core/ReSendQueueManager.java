/*
 * Retries failed send-queue entries on a fixed two-minute timer, keeping a map from queue id to
 * how many times that id was queued for resend. addToResendQueue raises the count and starts the
 * timer; each tick looks entries up through the callback, drops ids that succeeded or no longer
 * exist, and passes failed ones to callback.addTask once enough time has passed since their last
 * send. When the map empties, the timer is cancelled and discarded, and the next start creates a
 * new one.
 */
package com.ixrenix.apaas.sendqueue.core;

import android.content.Context;

import com.ixrenix.apaas.sendqueue.CommonUtil;
import com.ixrenix.apaas.sendqueue.ISendQueueModel;
import com.ixrenix.apaas.sendqueue.SendQueueBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ReSendQueueManager
{

	private static final int MAXCOUNT = 3;
	private static final int RESEND_PERIOD_MS = 120000;

	//记录重发次数，重发次数上限3次
	private Map<String,Integer> reSendCountMap;

	//重发定时器
	private Timer timer;
	private Context context;


	private ResendQueueCallback callback;

	/**
	 * Guards start so repeated addToResendQueue calls never schedule a second task.
	 */
	private boolean running = false;



	public ReSendQueueManager(Context context,ResendQueueCallback callback)
	{
		this.callback = callback;
		this.context =context;
		reSendCountMap = new HashMap<String, Integer>();
		timer = new Timer();
	}

	public synchronized void start() {

		if (running)
			return;

		running = true;

		if (timer == null)
		{
			timer = new Timer();
		}

		TimerTask task =
				new TimerTask()
				{
					@Override
					public void run()
					{
						checkReSendCount();
					}
				};


		// The first check runs 120000 ms after start, then every 120000 ms.
		timer.schedule(task, RESEND_PERIOD_MS, RESEND_PERIOD_MS);
	}

	/**
	 * Runs on the timer thread. Its map accesses are synchronized with addToResendQueue and clear
	 * because all three change the same map; callbacks run outside the lock.
	 */
	private void checkReSendCount()
	{
		String[] keyArray;
		synchronized (this)
		{
			if (reSendCountMap == null || reSendCountMap.size() == 0)
			{
				stop();
				return;
			}
			Set<String> keys = reSendCountMap.keySet();
			keyArray = keys.toArray(new String[]{});
		}

		// Without network the tick is skipped and every count stays as it was.
		if (!CommonUtil.INSTANCE.isNetworkAvailable(context))
		{
			return;
		}

		List<SendQueueBean> reSendList = new ArrayList<SendQueueBean>();

		for (String key : keyArray)
		{
			SendQueueBean bean = callback.findSendQueueBeanByID(key);
			if (bean != null)
			{
				// 发送失败的，加入列表
				if (bean.getStatus() == ISendQueueModel.Status.Failed.code)
				{
					reSendList.add(bean);
				}
				// 发送成功的，从map中去掉，不再加入
				else if (bean.getStatus() == ISendQueueModel.Status.Success.code)
				{
					synchronized (this) { reSendCountMap.remove(key); }
				}
			}
			// 没有找到的，从map中去掉，不再加入
			else
			{
				synchronized (this) { reSendCountMap.remove(key); }
			}
		}

		for (SendQueueBean bean : reSendList)
		{
			int resendCount = -1;
			long lastSendDeltaTime = 0;
			synchronized (this)
			{
				if (reSendCountMap.get(bean.getQueueid()) != null)
				{
					resendCount = reSendCountMap.get(bean.getQueueid());
				}
			}

			// Example: count 2 with the last send 180000 ms ago gives 180000 < 240000, so the
			// entry waits for a later tick.
			lastSendDeltaTime = checkLastSendTime(bean.getSendtime());

			// only counts 1..3 are resent, each after count * period since the last send
			if (resendCount != 1 && resendCount != 2 && resendCount != 3
					|| lastSendDeltaTime< resendCount * RESEND_PERIOD_MS)
			{
				continue;
			}

			callback.addTask(bean);

		}
	}

	private long checkLastSendTime(long lastTime)
	{
		long deltaTime;
		Date nowDate = new Date();
		// The absolute value treats a send time in the future the same as one equally far in the
		// past.
		deltaTime = Math.abs(nowDate.getTime() - lastTime);
		return deltaTime;
	}

	public synchronized void stop()
	{
		running = false;
		if (timer != null)
		{
			timer.cancel();
			// A cancelled Timer cannot schedule again, so it is dropped here and start builds a
			// fresh one.
			timer = null;
		}

		reSendCountMap.clear();
	}

	public synchronized void addToResendQueue(String queueID)
	{
		if (reSendCountMap.get(queueID) == null)
		{
			reSendCountMap.put(queueID, 1);
		}
		else
		{
			int count = reSendCountMap.get(queueID);
			count++;

			// Counts go 1, 2, 3 on the first three calls; the fourth call reaches 4 and removes
			// the id, ending its retries.
			if (count <= MAXCOUNT)
				reSendCountMap.put(queueID, count);
			else
				reSendCountMap.remove(queueID);
		}

		start();
	}

	public synchronized void clear(String queueID)
	{
		reSendCountMap.remove(queueID);
	}

}
