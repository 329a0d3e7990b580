// Stand-in for the HBase cluster: makes the tables for a run on it. Table src, split into four
// regions at "b", "d" and "f", has family f with column q at timestamps 100, 200 and 300 in rows
// a1, c1, e1 and g1; table dst is empty with the same family.
import org.apache.hadoop.hbase.*;
import org.apache.hadoop.hbase.client.*;
import org.apache.hadoop.hbase.util.Bytes;
var conf = HBaseConfiguration.create();
conf.set("zookeeper.znode.parent", "/hyperbase1");
var connection = ConnectionFactory.createConnection(conf);
var admin = connection.getAdmin();
var family = ColumnFamilyDescriptorBuilder.of("f");
admin.createTable(TableDescriptorBuilder.newBuilder(TableName.valueOf("src")).setColumnFamily(family).build(),
		new byte[][] { Bytes.toBytes("b"), Bytes.toBytes("d"), Bytes.toBytes("f") });
admin.createTable(TableDescriptorBuilder.newBuilder(TableName.valueOf("dst")).setColumnFamily(family).build());
var table = connection.getTable(TableName.valueOf("src"));
for (String row : new String[] { "a1", "c1", "e1", "g1" })
	for (long ts = 100; ts <= 300; ts += 100)
		table.put(new Put(Bytes.toBytes(row)).addColumn(Bytes.toBytes("f"), Bytes.toBytes("q"), ts, Bytes.toBytes(row + "@" + ts)));
connection.close();
System.out.println("Tables src and dst made.");
/exit
