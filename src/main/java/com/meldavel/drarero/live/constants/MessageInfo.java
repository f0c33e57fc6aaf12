/*
 * Serializable message card made of plain string fields with no constructor, so every field starts
 * null. toString joins all of them under lowercase labels, such as messageid, and prints null for
 * unset values.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;

//消息封装对象
public class MessageInfo implements Serializable {
    //"消息ID"
    public String messageId;
    //"卡片项ID"
    public String itemId;
    //"卡片项类型"
    public String itemType;
    //"卡片项标题"
    public String itemTitle;
    //"消息标题"
    public String messageTitle;
    //"消息内容
    public String messageContent;
    //"消息描述"
    public String messageDesc;
    //"消息日期"
    public String createDate;
    //"消息icon"
    public String messageIcon;
    //"跳转链接结构
    public String linkUrl;
    //"点击回调" 
    public String callbackUrl;
    //消息的界面外观类型
    public String messageType;
    //消息KEY
    public String key;


    @Override
    public String toString() {
        // All thirteen fields appear in declaration order, so a new field has to be added here by
        // hand to show up in logs.
        return "MessageInfo{" +
                "messageid='" + messageId + '\'' +
                ", itemid='" + itemId + '\'' +
                ", itemtype='" + itemType + '\'' +
                ", itemtitle='" + itemTitle + '\'' +
                ", messagetitle='" + messageTitle + '\'' +
                ", messagecontent='" + messageContent + '\'' +
                ", messagedesc='" + messageDesc + '\'' +
                ", createdate='" + createDate + '\'' +
                ", messageicon='" + messageIcon + '\'' +
                ", linkurl='" + linkUrl + '\'' +
                ", callbackurl='" + callbackUrl + '\'' +
                ", messagetype='" + messageType + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
