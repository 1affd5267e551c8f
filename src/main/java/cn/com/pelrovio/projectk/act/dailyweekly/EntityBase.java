/*
 * Abstract base whose only content is a private int id, with no accessors declared here.
 */
package cn.com.pelrovio.projectk.act.dailyweekly;

/**
 * DbUtils 保存的表的主键 id(自增)
 */
public abstract class EntityBase {
	private int id;
}
