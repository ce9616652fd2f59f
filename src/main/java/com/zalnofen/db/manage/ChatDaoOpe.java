/*
 * Static helpers for the one-to-one chat table: inserts, upserts, paged and latest-row queries,
 * deletes and updates. Each one gets the table object from a single session, read from the
 * application when the class is first loaded. The application must therefore hold its session
 * before any method here is first called.
 */
package com.zalnofen.db.manage;

import com.zalnofen.BaseApplication;
import com.zalnofen.db.dao.ChatdanDao;
import com.zalnofen.db.dao.DaoSession;
import com.zalnofen.db.entity.Chatdan;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class ChatDaoOpe {
	private static DaoSession daoSession = BaseApplication.getApp().getDaoSession();
	/**
	 * 插入一条数据
	 * @param chat
	 */
	public static void insertData(Chatdan chat) {

		ChatdanDao chatDao = daoSession.getChatdanDao();
		chatDao.insert(chat);// 增加表中的一条数据

	}

	/**
	 * 插入表中的一条或多条数据
	 * @param list
	 */
	public static void insertData(List<Chatdan> list) {

		// A null or empty list returns without opening a transaction.
		if (list != null && list.size() > 0)// 判断列表中是否有数据
		{

			ChatdanDao chatDao = daoSession.getChatdanDao();
			chatDao.insertInTx(list);
		}
	}
	/**
	 * 有key值更新，没有key值，插入一条新数据
	 * @param chat
	 */
	public static void saveData(Chatdan chat)
	{
		ChatdanDao chatDao = daoSession.getChatdanDao();
		chatDao.save(chat);
	}

	/**
	 * 查询表中所有数据
	 * @return
	 */
	public static List<Chatdan> queryAll() {

		ChatdanDao chatDao = daoSession.getChatdanDao();
		QueryBuilder<Chatdan> qb = chatDao.queryBuilder();	//创建表数据查询构造器
		List<Chatdan> list = qb.build().list();	//查询表中所有数据
		return list;

	}

	/**
	 * 查询两个用户之间的数据，按时间降序，每次10条
	 * @return
	 */
	public static List<Chatdan> query(String userid, String auserid, int start) {
		ChatdanDao chatDao = daoSession.getChatdanDao();
		// Matches messages in both directions between the two users, newest first, and binds the
		// offset and the fixed count of 10 as strings. With start 20 the 20 newest rows are
		// skipped and up to 10 more are returned.
		List<Chatdan> chatdanList = chatDao.queryRaw("where ( user_id=? and auser_id=? ) or ( user_id=? and auser_id=? ) order by create_time Desc limit ?,?",
				userid, auserid, auserid, userid, start+"", "10");
		return chatdanList;
	}

	/**
	 * 查询表中id最大的一条数据
	 * @return
	 */
	public static List<Chatdan> queryid() {
		ChatdanDao chatDao = daoSession.getChatdanDao();
		QueryBuilder<Chatdan> qb = chatDao.queryBuilder();	//创建表数据查询构造器
		// Sorting by highest id with a limit of one means the list holds at most one row, and it
		// is empty when the table is.
		qb.orderDesc(ChatdanDao.Properties.Id);   //降序
		qb.offset(0); //偏移量，从第几条开始查
		qb.limit(1);   //查询的最大条数
		List<Chatdan> list = qb.build().list();
		return list;
	}

	/**
	 * 删除一条表中的数据
	 * @param chat
	 */
	public static void delete(Chatdan chat) {

		ChatdanDao chatDao = daoSession.getChatdanDao();
		chatDao.deleteInTx(chat);

	}
	public static void deleteAll() {

		ChatdanDao chatDao = daoSession.getChatdanDao();
		chatDao.deleteAll();

	}



	/**
	 * 删除表中相关数据
	 * @param list
	 */
	public static void delete(List<Chatdan> list) {

		if (list != null && list.size() > 0)// 判断列表中是否有数据
		{
			ChatdanDao chatDao = daoSession.getChatdanDao();
			chatDao.deleteInTx(list);// 删除列表中的数据
		}
	}

	/**
	 * 更新表中一条数据
	 * @param chat
	 */
	public static void doUpdate(Chatdan chat) {

		ChatdanDao chatDao = daoSession.getChatdanDao();
		chatDao.update(chat);	//更新表
	}

	/**
	 * 将msgid对应数据的红包状态更新为"1"
	 * @param msgid
	 */
	public static void Updatezz(String msgid) {

		ChatdanDao chatDao = daoSession.getChatdanDao();
		// unique() gives null when no row has this msgid, which leaves the table unchanged. It
		// fails when more than one row matches.
		Chatdan chat=chatDao.queryBuilder().where(ChatdanDao.Properties.MsgId.eq(msgid)).build().unique();
		if(chat!=null)
		{
			chat.setBonusStatus("1");
			chatDao.update(chat);	//更新表
		}
	}

}
