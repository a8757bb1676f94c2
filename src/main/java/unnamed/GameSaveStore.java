/*
 * Keeps game progress in a MIDP record store that has two records. Record 1 starts with a save
 * marker int, where -1 means no save, followed by the progress fields that loadGame reads. Record
 * 2 holds a dialog byte blob, created as 9999 bytes. Opening creates any missing records, loadGame
 * copies record 1 into the values array and GameData, and the dialog methods overwrite and read
 * record 2. A second store holds one 99-byte script record. The load, save and check methods
 * reopen the store by name each time, so its open count keeps growing until deleteStores unwinds
 * it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameSaveStore {

	private String storeName = "evilhunter";
	private String scriptStoreName = "evilhunter_script";
	public RecordStore store;
	private RecordStore scriptStore;
	
	/**
	 * Ten counters, filled in order from record 1 by loadGame right after the marker int.
	 */
	public int[] values=new int[10];
	
	public GameSaveStore() {
		try {
			store = RecordStore.openRecordStore(storeName, true);// 打开记录存储器

			if (store.getNumRecords() == 0)// 如果为空就初试化一下
			{
				initSaveRecord();
			}

			// After the step above, a fresh store holds exactly one record, so this creates record
			// 2. A store that already has both records gets nothing added.
			if (store.getNumRecords() != 1)// 只有一条记录时才添加数据记录
			{
				return;
			}
			
			initDataRecord();
			
		} catch (RecordStoreException e) {

		}
	}
	
	/**
	 * Repeats the constructor's setup, so on an existing store it only reopens it and adds no
	 * records.
	 */
	public final void open() {
		try {
			store = RecordStore.openRecordStore(storeName, true);// 打开记录存储器

			if (store.getNumRecords() == 0)// 如果为空就初试化一下
			{
				initSaveRecord();
			}

			if (store.getNumRecords() != 1)// 只有一条记录时才添加数据记录
			{
				return;
			}

			initDataRecord();
		} catch (RecordStoreException e) {

		}
	}

	/**
	 * Writes a four-byte record whose int is -1, which hasSave reads as "no save yet"; in a fresh
	 * store it becomes record 1.
	 */
	private void initSaveRecord() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			dos.writeInt(-1);
			byte[] buf1 = bos.toByteArray();
			store.addRecord(buf1, 0, buf1.length);
			dos.close();
			bos.close();
		} catch (Exception e2) {
			System.out.println("RMS init Err");
		} finally {
			try {
				dos.close();
				bos.close();
			} catch (IOException e) {

			}
		}
	}
	
	public final void deleteStores(){
		try {
			try {
				// Every openRecordStore call made through this class must be matched by a close
				// before deleteRecordStore can succeed, so this keeps closing until the store
				// reports it is not open.
				while (true) {
					store.closeRecordStore(); // 打开几次就要关闭几次，才能删除
				}
			} catch (RecordStoreNotOpenException e) {
			}
			RecordStore.deleteRecordStore(storeName);
			// If the main store is missing, its not-found exception skips this line and the script
			// store is kept.
			RecordStore.deleteRecordStore(scriptStoreName);
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		}
	}

	public final void initScript(){
		try {
			scriptStore = RecordStore.openRecordStore(scriptStoreName, true);

			// A next record ID of 1 means no record was ever added, so a one-byte placeholder
			// creates record 1 for the setRecord below.
			if(scriptStore.getNextRecordID()==1){
				// empty data record, put a tag
				scriptStore.addRecord(new byte[1], 0, 1);
			}

			// clear script record
			byte[] buff=new byte[99];
			for(int i=0;i<buff.length;i++){
				buff[i]=0;
			}
			
			// Replaces record 1 with 99 zero bytes, whatever its previous length.
			scriptStore.setRecord(1, buff, 0, buff.length);

			scriptStore.closeRecordStore();
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		}
		String a ="INIT_Script_over";
	}
	
	private void initDataRecord() {
		// 9999 zero bytes reserve the dialog record, which saveDialog later overwrites as record
		// 2.
		byte[] defaultRMS = new byte[9999];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try {
			dos.write(defaultRMS);
			byte[] buf1 = bos.toByteArray();
			store.addRecord(buf1, 0, buf1.length);
			dos.close();
			bos.close();
		} catch (Exception e2) {
			System.out.println("RMS init Err");
		} finally {
			try {
				dos.close();
				bos.close();
			} catch (IOException e) {

			}
		}
	}

	public final void loadGame() {
		byte[] buf = null;

		try {
			store = RecordStore.openRecordStore(storeName, true);
			buf = store.getRecord(1);

		} catch (RecordStoreNotOpenException e) {
		} catch (InvalidRecordIDException e) {
		} catch (RecordStoreException e) {
		}
		
		ByteArrayInputStream is = new ByteArrayInputStream(buf);
		DataInputStream dis = new DataInputStream(is);
		
		// Record 1 is read in this fixed order: marker int, ten ints, quest index int, quest flag
		// boolean, one int per itemCounts row into column 0, a task count n, then n groups of four
		// ints.
		try {
			// 跳过存档标记
			dis.readInt();
			
			// 读取计数器
			for(int i=0;i<values.length;i++){
				values[i]=dis.readInt();
			}
			
			// 读取剧情任务状态
			GameData.questIndex = dis.readInt();
			GameData.questFlag = dis.readBoolean();
			
			// 读取物品栏
			for(int i=0;i<GameData.itemCounts.length;i++){
				GameData.itemCounts[i][0] = dis.readInt();
			}
			
			// 读取任务
			GameData.activeTasks=new int[dis.readInt()][4];
			for(int i=0;i<GameData.activeTasks.length;i++){
				GameData.activeTasks[i][0]=dis.readInt();
				GameData.activeTasks[i][1]=dis.readInt();
				GameData.activeTasks[i][2]=dis.readInt();
				GameData.activeTasks[i][3]=dis.readInt();
			}
			System.out.println("***游戏中数据读取完成**************");
			is.close();
			is.close();
		} catch (IOException e) {
			System.out.println("游戏数据读取出错**************");
		}
	}
	
	/**
	 * Passes data through a DataOutputStream, which writes the bytes unchanged, and replaces
	 * record 2 with them; the record takes on the new length.
	 */
	public final void saveDialog(byte[] data) {
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		
		try {
			dos.write(data);
			byte[] buf1 = bos.toByteArray();
			store = RecordStore.openRecordStore(storeName, true);	
			store.setRecord(2, buf1, 0, buf1.length);
			System.out.println("***对话数据存储完成**************");
		} catch (Exception e) {
			System.out.println("游戏数据存储出错**************");
		} finally {
			try {
				dos.close();
				bos.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Returns record 2's bytes, or null when the store or the record cannot be read.
	 */
	public final byte[] loadDialog(){
		byte[] buf = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			buf = store.getRecord(2);
		} catch (RecordStoreNotOpenException e) {
		} catch (InvalidRecordIDException e) {
		} catch (RecordStoreException e) {
		}
		
		return buf;
	}
	
	/**
	 * True only when record 1 can be read and its first int is not -1; any failure leaves lastID
	 * at -1 and returns false.
	 */
	public final boolean hasSave() {
		int lastID = -1;
		ByteArrayInputStream byteinput;
		DataInputStream datain;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			byte[] recData = store.getRecord(1);
			byteinput = new ByteArrayInputStream(recData);
			datain = new DataInputStream(byteinput);
			lastID = datain.readInt();
			byteinput.close();
			datain.close();
		} catch (Exception e) {
			System.out.println("File is Err");
		}
		if (lastID == -1) {
			return false;
		} else {
			return true;
		}
	}

}
