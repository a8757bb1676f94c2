/*
 * Loads a scene's script events from a text resource and tracks which events are done, keeping
 * that progress in a record store. loadScene first merges saved progress into finished, then
 * parses the scene file into trigger rectangles, step names, step name IDs and integer values.
 * findAt picks an unfinished event under a touch point, and scriptIndex and stepIndex then select
 * the current step, read by getCurrentEventNameId and moved on by advance.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * <p>游戏剧情管理类 </p>
 * <p>负责读取游戏的剧情文本,以及初始化当前剧情 </p>
 */
public final class ScriptManager {
	// --- 内部数据 ---------------------------------------------------------------------------- 
	private int [][]eventRects; // 事件触发区域数组
	private String [][]eventNames; // 事件内容名数组
	/**
	 * Holds each step name's position in ScriptPlayer.actionNames, or 0 when no name matches.
	 */
	private int [][]eventNameIds; // 事件内容ID对照表
	/**
	 * params[event][step] holds that step's comma-separated values parsed as ints.
	 */
	public int [][][]params; // 脚本事件的数值化数据数组
	
	public boolean [][]finished = new boolean[99][99]; // 场景事件完成情况表，[i][0] 表示存档数据
	public boolean scriptReady; // 可用脚本标识，当前场景读取到脚本信息后为true，否则为false

	public int scriptIndex; // 当前剧情场景
	public int stepIndex; // 当前事件编号 

	private RecordStore recordStore;
	
	
	// --- 核心方法 ------------------------------------------------------------------------------
	/**
	 * <p>当前场景的基础初始化：加载脚本信息并解析脚本数据 </p>
	 * @param currentScene 场景编号,对应"/script/script_编号.txt"
	 */
	public final void loadScene( byte currentScene ) {
		loadProgress(); // 读取脚本事件完成情况
		
		// 初始化脚本数据
		readScript( "/script/script_" + currentScene + ".txt" );
	}
	
	/**
	 * <p>检测指定触屏位置是否在脚本源区域,返回相应脚本源的ID</p>
	 * @param screenX 目标触点的屏幕X坐标
	 * @param screenY 目标触点的屏幕Y坐标
	 * @return 返回所属脚本源ID，-1表示不在任何脚本区域
	 */
	public final int findAt( int screenX, int screenY ){
		if( eventRects != null ) { // 已经初始化了脚本数据
			// Rectangles are checked in file order, so where two overlap the lower index wins.
			for( int i=0; i<eventRects.length; i++ )
				if( !finished[MapRenderer.mapId][i] )// 未完成
					if( FrameClock.inRect(screenX, screenY, eventRects[i][0], eventRects[i][1], eventRects[i][2], eventRects[i][3]) ) // 脚本触发区域判定
						return i;
			return -1; // 所有区域都不满足，返回-1
		}
		return -1;
	}
	
	/**
	 * 根据当前索引获取对应的脚本事件名ID
	 */
	public final int getCurrentEventNameId( ) {
		return eventNameIds[scriptIndex][stepIndex];
	}
	
	public final void advance( ) {
		// Stops at the last step of the current event rather than wrapping.
		if( stepIndex < params[scriptIndex].length-1 )
			stepIndex++;
	}	
	
	
	// --- 内部方法 ------------------------------------------------------------------------------
	/**
	 * <p>[私有] 从指定路径的txt文本文件读取脚本数据并解析 </p>
	 * @param script 脚本文件路径
	 */
	private void readScript( String script ) {
		scriptReady = false;
		String temp;
		// A missing or empty file clears the tables and leaves scriptReady false, so findAt
		// returns -1.
		if( (temp = TextResources.instance.readText(script) ) == null || temp.length() == 0 ) {
			// 没有数据，返回
			eventRects = null;
			eventNames = null;
			params = null;
			System.out.println("当前关卡不存在脚本事件");
			return;
		}
		
		// 分成两块拆开存放数据内容
		String []content = TextResources.split( temp.trim(), "&"); // 按"&"分成两块
		
		// 每行脚本事件描述符
		String []data1 = TextResources.split( content[0].trim(), "\r\n"); // 按"\r\n"分离出每一行
		
		// 每项脚本事件所对应的描述内容
		String []data2 = TextResources.split( content[1].trim(), "@"); // 按"@"分隔每一项
		
		// 结构化数据: 构建脚本事件触发区域
		eventRects = new int[data1.length][4];
		// Each line before the "&" gives four comma-separated ints, which are passed in order to
		// FrameClock.inRect; any extra fields are ignored.
		for( int i=0; i<eventRects.length; i++ ) { 
			String []line = TextResources.split( data1[i].trim(), "," ); // 构建数据描述符
			for( int j=0; j<eventRects[i].length; j++ ) {
				eventRects[i][j] = Integer.parseInt( line[j] );
			}
		}
		
		// 事件内容表以及站位
		params = new int[eventRects.length][][];
		eventNames = new String[eventRects.length][];
		eventNameIds = new int[eventRects.length][];
		
		// 每条脚本事件的对应剧情赋值
		for( int i=0; i<eventRects.length; i++ ) {
			// The i-th "@" block belongs to the i-th rectangle line, and each of its lines has the
			// form "name:1,2,3".
			String []line = TextResources.split( data2[i].trim(), "\r\n" ); // 构建每个脚本事件的描述符
			params[i] = new int[line.length][]; // 每个脚本事件对应一个事件内容表
			eventNames[i] = new String[line.length];
			eventNameIds[i] = new int[line.length];
			
			for( int j=0; j<line.length; j++ ) {
				String []fs = TextResources.split( line[j].trim(), ":" ); // 每条事件的事件函数和对应数值
				eventNames[i][j] = fs[0].trim();
				
				String []vals = TextResources.split( fs[1].trim(), "," );
				params[i][j] = new int[vals.length];
				for( int k=0; k<params[i][j].length; k++ ) {
					params[i][j][k] = Integer.parseInt( vals[k].trim() );
				}
				
				// 查找该事件的编号ID
				for( int k=0; k<ScriptPlayer.actionNames.length; k++ )
					if( eventNames[i][j].equals( ScriptPlayer.actionNames[k] ) )
						eventNameIds[i][j] = k;
			}
		}
		scriptReady = true;
	}
	
	
	private void loadProgress( ) {
		try { // 加载存档记录
			recordStore = RecordStore.openRecordStore( "evilhunter_script", true);
			// If the store has no record 1, saveProgress creates it.
			if( recordStore.getRecord(1) == null ) {// 没有记录
				saveProgress();
			}
		} catch (Exception e) {
			// 没有记录存档
			saveProgress();
		}
		
		try { // 将存档数据转移至剧情完成情况表中
			// Byte i equal to 1 sets finished[i][0]; flags are only ever set here, never cleared,
			// so loading adds to what is already in memory.
			byte []temp = recordStore.getRecord(1);
			for( int i=0; i<temp.length; i++ ) // 剧情完成情况记录
				if( temp[i] == 1 ) // 该剧情已经完成
					finished[i][0] = true; // 写入正式数据
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	
	public final boolean saveProgress( ) {
		try { // 加载游戏存档记录
			recordStore = RecordStore.openRecordStore( "evilhunter_script", true);
			// An empty store gets a one-byte record 1, so setRecord below has a record to replace.
			if( recordStore.getNextRecordID() == 1 ) { // 没有记录
				recordStore.addRecord(new byte[1], 0, 1);
			}
			recordStore.closeRecordStore(); // 每次打开都要关闭
			// Merging the stored flags first keeps events saved earlier marked as done; for
			// example, stored byte 3 plus in-memory row 5 gives bytes 3 and 5 set to 1.
			loadProgress(); // 加载之前的记录
			recordStore = RecordStore.openRecordStore( "evilhunter_script", true);
			
			// 保存数据
			byte []temp = new byte[99];
			for( int i=0; i<temp.length; i++ ) {
				if ( finished[i][0] ) // 完成
					temp[i] = 1;
			}
			recordStore.setRecord(1, temp, 0, temp.length);
			recordStore.closeRecordStore();
			return true;
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
		}
		// Any record store failure returns false.
		return false;
	}
	
}
