/*
 * Holds one process-wide code string that StoreCodeActivity sets from preferences and that
 * MainActivity and SendEmail read; it stays null until setCode is first called.
 */
package com.dravizo.misplacedphone;

public class SingletonClass {
	
	/*singleton class has a unique feature that every object which is going to get it's object 
	  by calling "getInstance()" will return same object do not matter in which activity it is called
	 */
	private  final static SingletonClass instance = new SingletonClass();
	String code=null;
	
	private SingletonClass(){}

	public static SingletonClass getInstance()
	{
		return instance;
	}

	public void setCode(String code)
	{
		this.code=code;
	}
	public String GetCode()
	{
		return this.code;
	}

}
