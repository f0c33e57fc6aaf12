/*
 * Holds the report reason strings, as filled by BeanFactory.generateReportBean.
 */
package com.meldavel.drarero.live.bean.dynamic;

import java.util.List;

@SuppressWarnings("unused")
public class ReportBean {
	public List<String> contents;
}
