/*
 * Hands out one shared Otto Bus, so every poster and subscriber meets on the same instance.
 */
package cn.com.pelrovio.projectk.act.legwork;

import com.squareup.otto.Bus;

/**
 * 全局唯一的事件总线
 */
public final class BusProvider {

	private static final Bus BUS = new Bus();

	public static Bus getInstance() {
		return BUS;
	}

	private BusProvider() {
	}
}
