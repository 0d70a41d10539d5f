#!/usr/bin/perl
# Writes R.java for library packages from the app's R.txt (aapt --output-text-symbols), with the
# ids of the app's resource table: r-from-symbols.pl <app R.txt> <out dir> <package>=<R.txt or ALL> ...
# A package given a library's R.txt gets the symbols that library lists (those still in the table);
# one given ALL gets every symbol of the table.
use strict; use warnings; use File::Path qw(make_path);
my ($appR, $out, @pkgs) = @ARGV;
sub symbols {
  my ($file) = @_; my @s;
  open my $f, '<', $file or die "$file: $!";
  while (<$f>) { chomp; push @s, [$1, $2, $3, $4] if /^(int(?:\[\])?) (\w+) (\w+) (.*)$/ }
  close $f; @s
}
my @app = symbols($appR);
my %app = map { ("$_->[1]/$_->[2]" => $_) } @app;
for my $p (@pkgs) {
  my ($pkg, $src) = split /=/, $p, 2;
  my @want = $src eq 'ALL' ? @app : grep { defined } map { $app{"$_->[1]/$_->[2]"} } symbols($src);
  my (%by, %seen);
  for (@want) { push @{$by{$_->[1]}}, $_ unless $seen{"$_->[1]/$_->[2]"}++ }
  (my $dir = "$out/$pkg") =~ s{\.}{/}g; make_path($dir);
  open my $w, '>', "$dir/R.java" or die "$dir/R.java: $!";
  print $w "package $pkg;\n\npublic final class R {\n";
  for my $type (sort keys %by) {
    print $w "  public static final class $type {\n";
    for (@{$by{$type}}) {
      my ($kind, undef, $name, $value) = @$_;
      print $w "    public static final $kind $name = $value;\n";
    }
    print $w "  }\n";
  }
  print $w "}\n"; close $w;
}
