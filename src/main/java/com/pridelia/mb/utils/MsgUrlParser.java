/*
 * Maps the path part of a URL, the text before the first '?', to a function name through the
 * static funcTable. It then splits the query into key/value pairs on '&' and '=' and returns them
 * as an ActionItem. A null or malformed URL raises FormatErrorException, and an unknown path
 * raises NoActionException.
 */
package com.pridelia.mb.utils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * 解析URL字符串，分解为更小的功能单元
 */
public class MsgUrlParser {
	/**
	 * Keys must match the path exactly, with no host or leading slash.
	 */
	private static Hashtable<String, String> funcTable=new Hashtable<String, String>();
	static{
		funcTable.put("repair/questionListPCAction!msgGetQuestion.action", "aaaa");
	}
	
	private String url=null;
	
	public MsgUrlParser(){}
	
	/**
	 * 构造URL分析器
	 * @param url 符合格式要求的URL字符串
	 */
	public MsgUrlParser(String url){
		this.url=url;
	}
	
	/**
	 * 解析指定的URL，并返回该URL对应手机端的功能及参数
	 * @return 对应手机端的功能及参数
	 * @throws FormatErrorException 如果URL格式错误
	 * @throws NoActionException 如果URL没有对应的手机端功能
	 */
	public ActionItem parse() throws FormatErrorException, NoActionException{
		if(url==null){throw new FormatErrorException();}
		
		String[] urlFields=url.split("\\?");
		// Only a URL made of nothing but '?' characters splits to an empty array. Any text after a
		// second '?' is ignored.
		if(urlFields.length<1){throw new FormatErrorException();}
		
		String funcClass=funcTable.get(urlFields[0]);
		if(funcClass==null){throw new NoActionException();}
		
		ActionItem item=new ActionItem(funcClass);
		if(urlFields.length>=2){
			String[] params=urlFields[1].split("&");
			for(int i=0;i<params.length;i++){
				String[] param=params[i].split("=");
				// Each pair needs exactly one '=' and a non-empty value, so "a=" and "a=b=c" both
				// throw. A repeated key keeps its last value.
				if(param.length!=2){throw new FormatErrorException();}
				item.params.put(param[0], param[1]);
			}
		}
		return item;
	}
	
	public ActionItem parse(String url) throws FormatErrorException, NoActionException{
		this.url=url;
		
		return parse();
	}
	
	public static void main(String[] args) {
		MsgUrlParser p=new MsgUrlParser("repair/questionListPCAction!msgGetQuestion.action?currTab=newApply&questionId=1");
		try {
			ActionItem item=p.parse();
			System.out.println(item);
		} catch (FormatErrorException e) {
			e.printStackTrace();
		} catch (NoActionException e) {
			e.printStackTrace();
		}
	}
	
	public static class ActionItem{
		String actionName;
		HashMap<String, String> params;
		
		public ActionItem(String actionName){
			this.actionName=actionName;
			params=new HashMap<String, String>();
		}
		
		@Override
		public String toString(){
			// For the sample URL in main this gives "aaaa?currTab=newApply&questionId=1", with
			// pairs in HashMap order. With no params the trailing '?' remains.
			StringBuffer r=new StringBuffer(actionName+"?");
			Iterator<Map.Entry<String, String>> it=params.entrySet().iterator();
			Map.Entry<String, String> e;
			while(it.hasNext()){
				e=it.next();
				r.append(e.getKey()+"="+e.getValue()+"&");
			}
			if(r.charAt(r.length()-1)=='&'){
				r.deleteCharAt(r.length()-1);
			}
			return r.toString();
		}
	}
	
	public static class NoActionException extends Exception{
		public NoActionException(){
			super("URL没有对应的手机端功能。");
		}
	}
	
	public static class FormatErrorException extends Exception{
		
		public FormatErrorException(){
			super("URL格式错误，不能为空且必须是合法的URL。");
		}
	}
}
