/*
 * Hands out integer keys from an in-memory counter guarded by the instance lock, with no database
 * round trip. init copies max, startwith and current from configuration once. The string variants
 * pad the number and add a prefix.
 */
package com.ralvenor.db.sequence;

import com.ralvenor.common.Configurable;
import com.ralvenor.common.resource.factory.Factory;
import com.ralvenor.db.dao.Sequence;
import com.ralvenor.exception.DBException;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.ByteUtil;

public class CacheSequence implements Sequence,Configurable{
	
	private int max = Integer.MAX_VALUE;
	private int start = 0;
	private volatile int current = start;
	
	private boolean initial = false;
	private String name;
	
	@Override
	public void init(Factory factory) {
		if(this.initial){
			return;
		}
		synchronized(this){
			if(this.initial){
				return;
			}
			this.name = factory.getName();
			LogFactory.getLog().debug("CacheSequence["+name+"] initial....");
			this.setMaxIndex(factory.getInteger("max", Integer.MAX_VALUE));
			this.setStartIndex(factory.getInteger("startwith", 0));
			// Current defaults to 0 apart from startwith, so a counter with no configured current
			// returns 1 first even when startwith is larger.
			this.setCurrentIndex(factory.getInteger("current", 0));
			this.initial = true;
		}
	}
	
	public void setMaxIndex(int max){
		synchronized(this){
			this.max = max;
		}
	}
	
	public void setStartIndex(int start){
		synchronized(this){
			this.start = start;
		}
	}

	public void setCurrentIndex(int current){
		synchronized(this){
			this.current = current;
		}
	}
	
	@Override
	public Number nextValue() throws DBException {
		synchronized(this){
			// wrap around to the start value once max is reached
			if(current>=max){
				current = start;
			}
			// Values run from start+1 up to max: with start 0 and max 3 the calls give 1, 2, 3,
			// then current 3 resets to 0 and the next call gives 1 again.
			return ++current;
		}
	}

	@Override
	public String nextValue(int len) throws DBException {
		Number num = this.nextValue();
		if(num!=null){
			return new String(ByteUtil.prevFilling(num.toString(), "8859_1", (byte)'0', len));
		}
		throw new DBException("S04","sequecne Value is null!");
	}

	@Override
	public String nextValue(String prefix, int len) throws DBException {
		return prefix + this.nextValue(len);
	}
	
	public String toString(){
		return "CacheSequence["+this.name+"]";
	}

}
