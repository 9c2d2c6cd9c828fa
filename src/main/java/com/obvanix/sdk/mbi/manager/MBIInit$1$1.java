/*
 * Runnable that calls onFinished on the callback held by the MBIServiceManager singleton.
 */
package com.obvanix.sdk.mbi.manager;

class MBIInit$1$1 implements Runnable{

	
	final MBIInit$1 outer;
	

	MBIInit$1$1(MBIInit$1 parent) {
		outer = parent;
	}
	/*
		可以在这里处理回调业务
	 */
	@Override
	public void run() {
        MBIServiceManager.getInstance().getMBICallBack().onFinished();
	}

}
