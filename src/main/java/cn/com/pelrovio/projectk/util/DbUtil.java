/*
 * Keeps two local tables through xUtils DbUtils: the cached Person list and the email address
 * beans. Each method gets its DbUtils from DbUtils.create with the given context and keeps no
 * state here. The person cache is replaced as a whole by savePersons and emptied by
 * deletePersonsTable. Address beans are inserted or updated one at a time.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;

import cn.com.pelrovio.projectk.act.email.EmailAddress_Bean;
import cn.com.pelrovio.projectk.domain.Person;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 本地库（xUtils 默认库）：考勤头部的下属人员缓存和邮件里手动加的邮箱地址。
 * 退出登录或登录失效时删除人员缓存，下次进入时重新向服务器取。
 */
public class DbUtil {

	/**
	 * 缓存的人员，表还没有时为 null
	 */
	public static List<Person> getPersons(Context context) throws DbException {
		DbUtils db = DbUtils.create(context);
		return db.findAll(Person.class);
	}

	/**
	 * 用 persons 替换缓存的人员
	 */
	public static void savePersons(Context context, List<Person> persons) throws DbException {
		DbUtils db = DbUtils.create(context);
		// Deleting first makes the cache an exact copy of persons, so people missing from the new
		// list do not linger. A DbException from either step propagates to the caller.
		db.deleteAll(Person.class);
		db.saveOrUpdateAll(persons);
	}

	public static void deletePersonsTable(Context context) throws DbException {
		DbUtils db = DbUtils.create(context);
		db.deleteAll(Person.class);
	}

	public static void saveEmailAdress(Context context, EmailAddress_Bean bean) throws DbException {
		DbUtils db = DbUtils.create(context);
		// saveOrUpdate inserts the bean, or updates the existing row with the same id.
		db.saveOrUpdate(bean);
	}
}
