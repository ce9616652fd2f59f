/*
 * Static helpers for the group chat table, in the same pattern as the one-to-one helpers and
 * sharing one session read from the application when the class loads. Rows carry an account id
 * next to the group id, so paging and the presence check filter on the account as well. The
 * red-packet update changes every row that carries the message id.
 */
package com.zalnofen.db.manage;

import com.zalnofen.BaseApplication;
import com.zalnofen.db.dao.ChatqunDao;
import com.zalnofen.db.dao.DaoSession;
import com.zalnofen.db.entity.Chatqun;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class ChatQunDaoOpe {
	private static DaoSession daoSession = BaseApplication.getApp().getDaoSession();
	/**
	 * 插入一条数据
	 * @param chat
	 */
	public static void insertData(Chatqun chat) {

		ChatqunDao chatDao = daoSession.getChatqunDao();
		chatDao.insert(chat);// 增加表中的一条数据

	}

	/**
	 * 插入表中的一条或多条数据
	 * @param list
	 */
	public static void insertData(List<Chatqun> list) {

		if (list != null && list.size() > 0)// 判断列表中是否有数据
		{

			ChatqunDao chatDao = daoSession.getChatqunDao();
			chatDao.insertInTx(list);
		}
	}
	/**
	 * 有key值更新，没有key值，插入一条新数据
	 * @param chat
	 */
	public static void saveData(Chatqun chat)
	{
		ChatqunDao chatDao = daoSession.getChatqunDao();
		chatDao.save(chat);
	}

	/**
	 * 查询表中所有数据
	 * @return
	 */
	public static List<Chatqun> queryAll() {

		ChatqunDao chatDao = daoSession.getChatqunDao();
		QueryBuilder<Chatqun> qb = chatDao.queryBuilder();	//创建表数据查询构造器
		List<Chatqun> list = qb.build().list();	//查询表中所有数据
		return list;

	}

	/**
	 * 查询用户在某个群中的数据，按时间降序，每次10条
	 * @return
	 */
	public static List<Chatqun> query(String userid,String groupid,int start) {
		ChatqunDao chatDao = daoSession.getChatqunDao();
		QueryBuilder<Chatqun> qb = chatDao.queryBuilder();	//创建表数据查询构造器
		// The two conditions are joined with AND, so only this account's rows in this group come
		// back. With start 10 the 10 newest matches are skipped and up to 10 more follow.
		qb.where(ChatqunDao.Properties.ZjId.eq(userid), ChatqunDao.Properties.GroupId.eq(groupid));
		qb.orderDesc(ChatqunDao.Properties.CreateTime);
		qb.offset(start);
		qb.limit(10);
		List<Chatqun> list = qb.build().list();
		return list;
	}

	/**
	 * 查询表中id最大的一条数据
	 * @return
	 */
	public static List<Chatqun> queryid() {
		ChatqunDao chatDao = daoSession.getChatqunDao();
		QueryBuilder<Chatqun> qb = chatDao.queryBuilder();	//创建表数据查询构造器
		// Returns at most one row, the one with the highest id; an empty table gives an empty
		// list.
		qb.orderDesc(ChatqunDao.Properties.Id);   //降序
		qb.offset(0); //偏移量，从第几条开始查
		qb.limit(1);   //查询的最大条数
		List<Chatqun> list = qb.build().list();
		return list;
	}

	/**
	 * 删除一条表中的数据
	 * @param chat
	 */
	public static void delete(Chatqun chat) {

		ChatqunDao chatDao = daoSession.getChatqunDao();
		chatDao.deleteInTx(chat);

	}
	public static void deleteAll() {

		ChatqunDao chatDao = daoSession.getChatqunDao();
		chatDao.deleteAll();

	}



	/**
	 * 删除表中相关数据
	 * @param list
	 */
	public static void delete(List<Chatqun> list) {

		if (list != null && list.size() > 0)// 判断列表中是否有数据
		{
			ChatqunDao chatDao = daoSession.getChatqunDao();
			chatDao.deleteInTx(list);// 删除列表中的数据
		}
	}

	/**
	 * 更新表中一条数据
	 * @param chat
	 */
	public static void doUpdate(Chatqun chat) {

		ChatqunDao chatDao = daoSession.getChatqunDao();
		chatDao.update(chat);	//更新表
	}

	/**
	 * 将msgid对应数据的红包状态更新为"1"
	 * @param msgid
	 */
	public static void Updatezz(String msgid) {

		ChatqunDao chatDao = daoSession.getChatqunDao();
		// Every row with this msgid: each account on the phone keeps its own copy.
		for (Chatqun chat : chatDao.queryBuilder().where(ChatqunDao.Properties.MsgId.eq(msgid)).build().list())
		{
			// Each row is updated by its own call, not in one transaction. When no row matches,
			// nothing changes.
			chat.setBonusStatus("1");
			chatDao.update(chat);	//更新表
		}
	}

	/**
	 * Whether this account's cache holds the message already.
	 */
	public static boolean has(String zjId, String msgid) {
		// Runs a count query on account and message id together, so no entities are loaded. Any
		// count above zero means the message is stored for that account.
		return daoSession.getChatqunDao().queryBuilder().where(ChatqunDao.Properties.ZjId.eq(zjId), ChatqunDao.Properties.MsgId.eq(msgid)).count() > 0;
	}

}
