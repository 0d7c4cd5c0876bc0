/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package free.unblock.vpnpro.aidl;
public interface IxSocksServiceCallback extends android.os.IInterface
{
  /** Default implementation for IxSocksServiceCallback. */
  public static class Default implements free.unblock.vpnpro.aidl.IxSocksServiceCallback
  {
    @Override public void onStatus(int state, java.lang.String profileName) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements free.unblock.vpnpro.aidl.IxSocksServiceCallback
  {
    private static final java.lang.String DESCRIPTOR = "free.unblock.vpnpro.aidl.IxSocksServiceCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an free.unblock.vpnpro.aidl.IxSocksServiceCallback interface,
     * generating a proxy if needed.
     */
    public static free.unblock.vpnpro.aidl.IxSocksServiceCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof free.unblock.vpnpro.aidl.IxSocksServiceCallback))) {
        return ((free.unblock.vpnpro.aidl.IxSocksServiceCallback)iin);
      }
      return new free.unblock.vpnpro.aidl.IxSocksServiceCallback.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onStatus:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.onStatus(_arg0, _arg1);
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements free.unblock.vpnpro.aidl.IxSocksServiceCallback
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onStatus(int state, java.lang.String profileName) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(state);
          _data.writeString(profileName);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onStatus, _data, null, android.os.IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onStatus(state, profileName);
            return;
          }
        }
        finally {
          _data.recycle();
        }
      }
      public static free.unblock.vpnpro.aidl.IxSocksServiceCallback sDefaultImpl;
    }
    static final int TRANSACTION_onStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    public static boolean setDefaultImpl(free.unblock.vpnpro.aidl.IxSocksServiceCallback impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static free.unblock.vpnpro.aidl.IxSocksServiceCallback getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void onStatus(int state, java.lang.String profileName) throws android.os.RemoteException;
}
