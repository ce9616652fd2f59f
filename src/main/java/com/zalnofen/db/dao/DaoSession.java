/*
 * Builds the table-access object for each of the two entity tables from per-table configuration
 * templates and registers each under its entity class, so lookups by entity class resolve to it.
 * clear() empties both per-session entity caches without touching stored rows.
 */
package com.zalnofen.db.dao;

import com.zalnofen.db.entity.Chatdan;
import com.zalnofen.db.entity.Chatqun;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 这个类要继承AbstractDaoSession这个类
 * 管理各张表的Dao及其缓存
 */
public class DaoSession extends AbstractDaoSession {

	private final DaoConfig chatdanDaoConfig;
	private final DaoConfig chatqunDaoConfig;

	private final ChatdanDao chatdanDao;
	private final ChatqunDao chatqunDao;

	public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
                              daoConfigMap) {
		super(db);

		// The template is cloned before its identity scope is set up, so the entity cache made
		// here belongs to this session and not to the shared map entry. The map must hold an entry
		// for each table class.
		chatdanDaoConfig = daoConfigMap.get(ChatdanDao.class).clone();
		chatdanDaoConfig.initIdentityScope(type);

		chatqunDaoConfig = daoConfigMap.get(ChatqunDao.class).clone();
		chatqunDaoConfig.initIdentityScope(type);

		chatdanDao = new ChatdanDao(chatdanDaoConfig, this);
		chatqunDao = new ChatqunDao(chatqunDaoConfig, this);

		registerDao(Chatdan.class, chatdanDao);
		registerDao(Chatqun.class, chatqunDao);
	}
	
	public void clear() {
		chatdanDaoConfig.clearIdentityScope();
		chatqunDaoConfig.clearIdentityScope();
	}

	public ChatdanDao getChatdanDao() {
		return chatdanDao;
	}

	public ChatqunDao getChatqunDao() {
		return chatqunDao;
	}

}
