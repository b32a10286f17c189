package net.ixtalio.casinopack.common;

import javax.microedition.rms.RecordStore;

// Saves data in the record stores: one store per name, holding its data in record 1.
public class HighScoreStore{
	// Returns true when the named store holds a record.
	public static boolean exists(String name){
		return load(name)!=null;
	}
	// Returns the data of the named store, or null when there is none.
	public static byte[] load(String name){
		RecordStore store=null;
		try{
			store=RecordStore.openRecordStore(name,false);
			if(store.getNumRecords()==0)return null;
			return store.getRecord(1);
		}catch(Exception e){
			return null;
		}finally{
			close(store);
		}
	}
	// Saves the data in the named store.
	public static void save(byte[] data,String name){
		RecordStore store=null;
		try{
			store=RecordStore.openRecordStore(name,true);
			if(store.getNumRecords()==0)
				store.addRecord(data,0,data.length);
			else
				store.setRecord(1,data,0,data.length);
		}catch(Exception e){
			System.out.println("Unable to save "+name+": "+e);
		}finally{
			close(store);
		}
	}
	// Returns the big-endian int in the first 4 bytes.
	public static int toInt(byte[] data){
		return ((data[0]&0xff)<<24)|((data[1]&0xff)<<16)|((data[2]&0xff)<<8)|(data[3]&0xff);
	}
	// Saves an int as 4 big-endian bytes.
	public static void save(int value,String name){
		save(new byte[]{(byte)(value>>24),(byte)(value>>16),(byte)(value>>8),(byte)value},name);
	}
	private static void close(RecordStore store){
		try{
			if(store!=null)store.closeRecordStore();
		}catch(Exception e){}
	}
}
