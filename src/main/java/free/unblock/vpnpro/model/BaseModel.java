package free.unblock.vpnpro.model;

import org.litepal.crud.DataSupport;

public class BaseModel extends DataSupport {
}
