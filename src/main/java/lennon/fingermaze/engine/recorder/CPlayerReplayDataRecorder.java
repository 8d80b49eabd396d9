/*
 * Collects one replay as an ordered list of typed entries: movement point lists, wait durations
 * and speed intervals. Two CTimeCount animators on the player node sum elapsed milliseconds.
 * timeCounter stamps speed intervals and waitCounter measures the pause before each movement.
 * beginRecord attaches both counters, recordPoint stores the pause and then the points, and
 * endRecord detaches them. isRecording reports whether waitCounter is currently attached.
 */
package lennon.fingermaze.engine.recorder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lennon.fingermaze.engine.player.CPlayerNode;
import lennon.fingermaze.i2dengine.CNode;
import lennon.fingermaze.i2dengine.CNodeAnimator;
import lennon.fingermaze.i2dengine.CPoint;
import lennon.utils.MapEntry;

public class CPlayerReplayDataRecorder {
	private List<Map.Entry<RecordType, Object>> recordedData = new ArrayList<Map.Entry<RecordType,Object>>();
	private CPlayerNode playerNode;
	private CTimeCount waitCounter;
	private CTimeCount timeCounter;
	private boolean win;
	
	private SpeedRecord currentSpeedRecord = null;
	
	public CPlayerReplayDataRecorder(CPlayerNode playerNode) {
		this.playerNode = playerNode;
		waitCounter = new CTimeCount(playerNode);
		timeCounter = new CTimeCount(playerNode);
	}
	
	public void beginRecord() {
		timeCounter.setMsPassed(0);
		waitCounter.setMsPassed(0);
		playerNode.addAnimator(waitCounter);
		playerNode.addAnimator(timeCounter);
	}
	
	
	/**
	 * Opens a speed interval stamped with timeCounter's running total; calling it again before
	 * recordSpeedEnd drops the earlier open interval.
	 */
	public void recordSpeedStart(float speed) {
		currentSpeedRecord = new SpeedRecord();
		currentSpeedRecord.speed = speed;
		currentSpeedRecord.timeToBegin = timeCounter.getMsPassed();
	}
	
	
	/**
	 * Closes and stores the open interval; with none open, nothing is stored.
	 */
	public void recordSpeedEnd() {
		if(currentSpeedRecord != null) {
			currentSpeedRecord.timeToEnd = timeCounter.getMsPassed();
			Map.Entry<RecordType, Object> entry = new MapEntry<RecordType, Object>(RecordType.SPEED, currentSpeedRecord);
			recordedData.add(entry);
			currentSpeedRecord = null;
		}
	}
	
	/**
	 * Restarts pause measurement from zero by reattaching waitCounter, which recordWaitTime()
	 * detaches.
	 */
	public void beginRecordWaitTime() {
		waitCounter.setMsPassed(0);
		playerNode.addAnimator(waitCounter);
	}
	
	public void recordWaitTime(long ms) {
		WaitRecord data = new WaitRecord();
		data.msToWait = ms;
		Map.Entry<RecordType, Object> entry = new MapEntry<RecordType, Object>(RecordType.WAIT_TIME, data);
		recordedData.add(entry);
	}
	
	/**
	 * Cuts the latest MOVEMENT entry to its first currentPoint points and appends end; for
	 * example, 3 and [a,b,c,d] give [a,b,c,end]. Index 0 is not checked. recordPoint always adds a
	 * WAIT_TIME entry first.
	 */
	public void recordEndPoint(CPoint end, int currentPoint, boolean win) {
		this.win = win;
		for(int i = recordedData.size() - 1; i > 0 ; i--) {
			Map.Entry<RecordType, Object> entry = recordedData.get(i);
			if(entry.getKey() == RecordType.MOVEMENT) {
				MovementRecord record = (MovementRecord)entry.getValue();
				record.points = record.points.subList(0, currentPoint);
				record.points.add(end);
				break;
			}
		}
	}

	/**
	 * Stores the pause since the last reset and detaches waitCounter, so beginRecordWaitTime must
	 * run before the next pause is measured.
	 */
	public void recordWaitTime() {
		recordWaitTime(waitCounter.getMsPassed());
		waitCounter.setMsPassed(0);
		playerNode.removeAnimator(waitCounter);
	}
	
	
	/**
	 * Each MOVEMENT entry is preceded by a WAIT_TIME entry holding the pause before it. The points
	 * are stored as new CPoint objects built from the caller's list.
	 */
	public void recordPoint(List<CPoint> list) {
		recordWaitTime();
		MovementRecord data = new MovementRecord();
		for(CPoint point : list) {
			data.points.add(new CPoint(point));
		}
		Map.Entry<RecordType, Object> entry = new MapEntry<RecordType, Object>(RecordType.MOVEMENT, data);
		recordedData.add(entry);
	}
	
	public List<Map.Entry<RecordType, Object>> getRecordedData() {
		return recordedData;
	}
	
	/**
	 * Returns SPEED entries in recorded order, or an empty list when there are none.
	 */
	public List<SpeedRecord> getSpeedRecords() {
		List<SpeedRecord> ret = new ArrayList<SpeedRecord>();
		for(Map.Entry<RecordType, Object> entry : recordedData) {
			if(entry.getKey() == RecordType.SPEED) {
				ret.add((SpeedRecord)entry.getValue());
			}
		}
		
		return ret;
	}
	
	public boolean isRecording() {
		return playerNode.getAnimatorsList().contains(waitCounter);
	}
	
	public void endRecord() {
		waitCounter.setMsPassed(0);
		playerNode.removeAnimator(waitCounter);
		playerNode.removeAnimator(timeCounter);
	}
	
	/**
	 * Animator that only adds up the frame times passed to updateAnimator; counting starts and
	 * stops by adding it to or removing it from the player's animators.
	 */
	private class CTimeCount extends CNodeAnimator {
		private long msPassed = 0;
		
		protected CTimeCount(CNode node) {
			super(node);
		}

		@Override
		public void unload() {
		}

		@Override
		public void updateAnimator(long ms) {
			msPassed+=ms;
		}

		public long getMsPassed() {
			return msPassed;
		}

		public void setMsPassed(long msPassed) {
			this.msPassed = msPassed;
		}
	};
	
	public boolean isWin() {
		return win;
	}
	
	public void setWin(boolean val) {
		win = val;
	}
}
