/*
 * Wraps one lazily opened LiteOrm database, named by DB_NAME, in static save, query, update and
 * delete helpers. Each helper calls initDataBase first. That opens the database with the given
 * context on the first call only and ignores later contexts. classBo selects the table mapped from
 * an entity class, and the queries filter on columns such as userId, read, type and messageType.
 */
package com.bralaro.util;

import android.content.Context;
import android.text.TextUtils;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.bralaro.account.po.AccountMessageBo;
import com.bralaro.account.po.PopupBo;

import java.util.List;

/**
 * 处理数据库的工具类
 * 
 */
public class SqlliteUtil {

	public final static String TABLE_ACCOUNT_MESSAGE = "accountMessage";
	public static final String DB_NAME = "VGame.db";
	/**
	 * Shared by every helper. It is set once and never reset here.
	 */
	private static LiteOrm liteOrm;

	public static LiteOrm initDataBase(Context mContext) {
		if (liteOrm == null) {
			liteOrm = LiteOrm.newSingleInstance(mContext,
					SqlliteUtil.DB_NAME);
		}
		// Runs on every call, not only when the database is first opened.
		liteOrm.setDebugged(false); // close the log
		return liteOrm;
	}

	/**
	 * 已读
	 * @param accountMessageBo
	 * @param mContext
	 */
	public static void update(AccountMessageBo accountMessageBo, Context mContext) {
		initDataBase(mContext);
		// Writes only the read column, set to "1", for the row of the given message.
		ColumnsValue cv = new ColumnsValue(new String[] { "read" }, new Object[]{"1"});
		liteOrm.update(accountMessageBo, cv, ConflictAlgorithm.None);
	}

	/**
	 * 更新对象，冲突时替换
	 * 
	 * @param object
	 * @return
	 */
	public static int updateById(Object object, Context mContext) {
		initDataBase(mContext);
		return liteOrm.update(object, ConflictAlgorithm.Replace);
	}

	/**
	 * 查询所有
	 * 
	 * @param mContext
	 * @param classBo
	 * @param descValue
	 * @return
	 */
	public static List<Object> queryAll(Context mContext, Class classBo, String descValue) {
		initDataBase(mContext);
		QueryBuilder<Object> qb = new QueryBuilder(classBo);
		// With an empty or null descValue, the results come back unordered.
		if(!TextUtils.isEmpty(descValue)){
			qb = qb.appendOrderDescBy(descValue);
		}
		return liteOrm.query(qb);
	}

	/**
	 * 查询所有
	 * 
	 * @param mContext
	 * @param classBo
	 * @param descValue
	 * @return
	 */
	public static List<Object> queryAll(Context mContext, Class classBo, String descValue, String ascValue, String accountId) {
		initDataBase(mContext);
		QueryBuilder<Object> qb = new QueryBuilder(classBo);
		// Always applied, so only rows whose userId column equals accountId are returned.
		qb.whereEquals("userId", accountId);
		if (!TextUtils.isEmpty(ascValue)) {    // 先按ascValue升序，再按descValue降序
			qb = qb.appendOrderAscBy(ascValue);
		}
		// Added after the ascending order, so descValue only orders rows that tie on ascValue.
		if (!TextUtils.isEmpty(descValue)) {
			qb = qb.appendOrderDescBy(descValue);
		}
		return liteOrm.query(qb);
	}
	
	/**
	 * 查询所有的cpmessage
	 * @param mContext
	 * @param read
	 * @return
	 */
	public static List<AccountMessageBo> query(Context mContext, String read, String accountId) {
		initDataBase(mContext);
		List<AccountMessageBo> list;
		// An empty read flag returns all of the account's messages. Otherwise it filters on the
		// read column.
		if(TextUtils.isEmpty(read)){
			list = liteOrm.query(new QueryBuilder(AccountMessageBo.class).whereEquals("userId", accountId));
		}else{
			list = liteOrm.query(new QueryBuilder(AccountMessageBo.class).whereEquals("read", read).whereAppendAnd().whereEquals("userId", accountId));
		}
		return list;
	}
	/**
	 * 通知，公告，活动数据表之中查询（是否阅读）
	 * @param mContext
	 * @param read
	 * @param accountId
	 * @param type
	 * @return
	 */
	public static List<AccountMessageBo> queryAccountMessage(Context mContext, String read, String accountId, int type) {
		initDataBase(mContext);
		List<AccountMessageBo> list;
		// Unlike query, read is always applied as a filter, together with userId and type.
		list = liteOrm.query(new QueryBuilder(AccountMessageBo.class).whereEquals("read", read).whereAppendAnd().whereEquals("userId", accountId).whereAppendAnd().whereEquals("type", type));
		return list;
	}

    /**
     * Messages数据库查询
     * @param mContext
     * @param messageType
     * @return
     */
    public static List<AccountMessageBo> queryByMessageType(Context mContext, String messageType) {
        initDataBase(mContext);
        List<AccountMessageBo> list;
        // Has no userId filter, so matching rows of every account are returned.
        list = liteOrm.query(new QueryBuilder(AccountMessageBo.class).where("messageType = ?", new String[] {messageType}));
        return list;
    }
	
	/**
	 * 查询单个
	 * 
	 * @param mContext
	 * @param classBo
	 * @return
	 */
	public static List<Object> queryBySingle(Context mContext, Class classBo, String key, String value) {
		initDataBase(mContext);
		// key is placed into the SQL text and must be a column of classBo's table. Only value is
		// bound to the ? placeholder.
		return liteOrm.query(new QueryBuilder(classBo).where(key + " = ?", new String[] { value}));
	}

	/**
	 * 查询弹窗
	 * @param mContext
	 * @param value
	 * @return
	 */
	public static List<PopupBo> queryByLevel(Context mContext, String value) {
		initDataBase(mContext);
		// Both bounds are inclusive. For example, value "10" matches a popup with minLevel 5 and
		// maxLevel 10.
		return liteOrm.query(new QueryBuilder(PopupBo.class).where("minLevel <= ? and maxLevel >= ?", new String[] { value, value }));
	}


	
	public static boolean isNotStored(Class classBo, Context mContext, int id) {
		initDataBase(mContext);
		Object obj = liteOrm.queryById(id, classBo);
		// True when queryById finds no row with that id.
		return obj == null;
	}

	/**
	 * 保存和更新一些list对象
	 * 
	 * @param list
	 * @param mContext
	 */
	public static void saveList(List<Object> list, Context mContext) {
		initDataBase(mContext);
		liteOrm.save(list);
	}

	/**
	 * 保存和更新对象
	 * 
	 * @param object
	 * @param mContext
	 */
	public static void saveObject(Object object, Context mContext) {
		initDataBase(mContext);
		liteOrm.save(object);
	}

	/**
	 * 清空数据库
	 * 
	 * @param mContext
	 */
	public static void clean(Context mContext, Class classBo) {
		initDataBase(mContext);
		// Deletes only the rows of classBo's table, not the other tables or the database file.
		liteOrm.deleteAll(classBo);
	}

	/**
	 * 删除一个对象
	 * 
	 * @param mContext
	 * @param classBo
	 * @param id
	 */
	public static void deleteById(Context mContext, Class classBo, int id) {
		initDataBase(mContext);
		// Matches on the id column, so every row of classBo's table with that id is removed.
		liteOrm.delete(WhereBuilder.create(classBo).equals("id", id));
	}

	public static void delete(Context mContext, List<Object> list) {
		initDataBase(mContext);
		liteOrm.delete(list);
	}

}
