package com.fenmevo.yxd.mvp.commom;

//控制正式包和测试包  
public final class ModelConfig {
	// 给人的包
	public static final int GIVE = 2;
	// 开发内测包
	public static final int DEVELOP=3;
	// 应用商店打包
	public static final int RELEASE=4;
}
