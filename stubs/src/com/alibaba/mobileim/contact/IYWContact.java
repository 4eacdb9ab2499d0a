// Stand-in for Alibaba OpenIM's IYWContact: a one-to-one chat partner. The stand-in has only tribe chats.
package com.alibaba.mobileim.contact;

public interface IYWContact {
}
